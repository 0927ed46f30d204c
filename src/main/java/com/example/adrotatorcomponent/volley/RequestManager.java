/*
 * Holds one process-wide Volley request queue and an ImageLoader backed by an in-memory LRU bitmap
 * cache. init creates both only while the queue is null, and getImageLoader returns null until
 * init has run.
 */
package com.example.adrotatorcomponent.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 轮播广告用的 Volley 请求队列和图片加载器。各页面在 onCreate 中调用 init，只有第一次真正创建。
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	public static void init(Context context) {
		if (mRequestQueue == null) {
			// The application context is used so the queue does not keep an Activity alive.
			mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
			mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
		}
	}

	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * 内存图片缓存，最多占用可用内存的 1/8
	 */
	private static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

		BitmapLruCache() {
			// The limit is counted in KB: with a 256 MB maximum heap, 262144 KB / 8 gives a 32768
			// KB cache.
			super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		}

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// The unit must be KB to match the limit set in the constructor, otherwise the cache
			// would evict at the wrong size.
			return bitmap.getByteCount() / 1024;
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
