/*
 * Writes bitmaps on the calling thread into an img folder under the application cache directory.
 * Each file is named by the MD5 hex of the name the caller gives, so the same name always maps to
 * the same path and overwrites the earlier file.
 */
package com.alsatix.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 待上传图片的本地缓存。文件保存在 getImgCacheDir() + ZDevMD5Utils.getMD5(name)（无扩展名），
 * 上传前由调用处按这个路径找到文件。
 */
public class ZImgLoaders {

	private Context context;

	private ZImgLoaders(Context context) {
		this.context = context;
	}

	public static ZImgLoaders with(Context context) {
		return new ZImgLoaders(context.getApplicationContext());
	}

	/**
	 * 缓存目录，以路径分隔符结尾
	 */
	public String getImgCacheDir() {
		File dir = new File(context.getCacheDir(), "img");
		// mkdirs runs on every call and its result is ignored; when the folder already exists it
		// just returns false.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * 同步写入图片。compress 为 true 时按 quality 存为 JPEG，否则存为 PNG。
	 */
	public void writeImgToSDCard(String name, Bitmap bitmap, boolean compress, int quality) {
		File file = new File(getImgCacheDir() + ZDevMD5Utils.getMD5(name));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (compress) {
				// quality only affects JPEG; the PNG branch passes 100, which PNG ignores.
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} else {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
