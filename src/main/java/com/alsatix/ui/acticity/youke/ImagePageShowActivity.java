/*
 * Shows a list of image URLs as full-screen pages the user swipes through, starting at the page
 * the caller names. The URL array and start index come from the intent. The adapter inflates one
 * page per position on demand, loads its image through the shared loader, and shows or hides a
 * spinner from the loading callbacks. It removes the page when the pager drops it.
 */
package com.alsatix.ui.acticity.youke;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.ui.acticity.BaseActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * 帖子图片全屏浏览：左右滑动查看，从点击的那张开始
 */
public class ImagePageShowActivity extends BaseActivity {

	ViewPager pager = null;
	String[] imageUrls = null;
	int pagerPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagepageshow_layout);
		Initview();
	}

	private void Initview() {
		imageUrls = getIntent().getStringArrayExtra(Constant.IMAGES);
		// Without the extra the pager has zero pages, instead of failing on imageUrls.length.
		if (imageUrls == null) {
			imageUrls = new String[0];
		}
		// 调用方以字符串传入点击的是第几张："0"、"1"、"2"
		pagerPosition = Integer.parseInt(getIntent().getStringExtra("posite"));
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		// ViewPager clamps an index past the last page to the last one.
		pager.setCurrentItem(pagerPosition);
	}

	class ImagePagerAdapter extends PagerAdapter {

		/**
		 * One inflater is created per adapter and reused for every page.
		 */
		LayoutInflater inflater = LayoutInflater.from(ImagePageShowActivity.this);

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = inflater.inflate(R.layout.image_item, container, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			// 空的图片地址显示 options 里的空图
			imageLoader.displayImage(imageUrls[position], imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
					// Each page that fails to load shows its own toast.
					showToast("图片加载失败");
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});
			// The page is added to the container and returned as the key object, so
			// isViewFromObject matches it back to this view and destroyItem can remove it.
			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}
}
