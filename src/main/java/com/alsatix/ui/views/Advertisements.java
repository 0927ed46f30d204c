/*
 * Builds a banner board from a JSON array: one ViewPager page per entry, plus a matching row of
 * dots with the first dot lit. Pages advance on a Handler timer whose runnable does not repost
 * itself. Instead, each page change, from the timer or from a swipe, calls startRotate, which
 * schedules the next step and keeps the chain going. The timer starts when the board is attached
 * to a window and is cancelled when it is detached. initView must run first, since it creates the
 * pager that rotate moves.
 */
package com.alsatix.ui.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsatix.R;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.example.adrotatorcomponent.volley.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：每个元素的head_img是一张广告图，用Volley加载（加载器来自RequestManager，页面先调用
 * RequestManager.init），每隔ms毫秒自动翻到下一张，底部圆点标出当前页。
 */
public class Advertisements {
	/** true：图片拉伸铺满(fitXY)；false：等比居中(fitCenter) */
	private boolean fitXY;
	private LayoutInflater inflater;
	/** 自动翻页的间隔（毫秒） */
	private int ms;

	/**
	 * Bound to the Looper of the thread that constructs this object; rotate runs there and changes
	 * the ViewPager, so construction belongs on the UI thread.
	 */
	private Handler handler = new Handler();
	private ViewPager vpAdvertise;
	/**
	 * Pages and dots are added in pairs, so index i in views and index i in dots refer to the same
	 * advert.
	 */
	private List<View> views = new ArrayList<View>();
	private List<ImageView> dots = new ArrayList<ImageView>();

	public Advertisements(Context context, boolean fitXY, LayoutInflater inflater, int ms) {
		this.fitXY = fitXY;
		this.inflater = inflater;
		this.ms = ms;
	}

	/**
	 * 按广告列表建出轮播
	 * @param items 每项 {"head_img": 图片地址}
	 * @return 轮播的View，由调用方addView
	 */
	public View initView(JSONArray items) {
		View board = inflater.inflate(R.layout.advertisement_board, null);
		vpAdvertise = (ViewPager) board.findViewById(R.id.vpAdvertise);
		LinearLayout ll = (LinearLayout) board.findViewById(R.id.ll);
		ImageLoader imageLoader = RequestManager.getImageLoader();
		// An entry whose head_img cannot be read still gets a page and a dot; its NetworkImageView
		// simply never receives a URL.
		for (int i = 0; i < items.length(); i++) {
			View item = inflater.inflate(fitXY ? R.layout.advertisement_item_fitxy
					: R.layout.advertisement_item_fitcenter, null);
			NetworkImageView ivAdvertise = (NetworkImageView) item.findViewById(R.id.ivAdvertise);
			try {
				ivAdvertise.setImageUrl(items.getJSONObject(i).getString("head_img"), imageLoader);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			views.add(item);
			// Each dot is inflated with the row as parent so that it gets the row's layout params,
			// but it is attached by the explicit addView that follows.
			ImageView dot = (ImageView) inflater.inflate(R.layout.advertisement_board_dot, ll, false);
			ll.addView(dot);
			dots.add(dot);
		}
		vpAdvertise.setAdapter(new AdvertisementAdapter());
		vpAdvertise.setOnPageChangeListener(new PageChangeListener());
		// Dot 0 is lit here because setting the adapter does not report page 0 through
		// onPageSelected.
		selectDot(0);
		// 显示在窗口上时才自动翻页，页面关掉后停止
		board.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View v) {
				startRotate();
			}

			public void onViewDetachedFromWindow(View v) {
				handler.removeCallbacks(rotate);
			}
		});
		return board;
	}

	/** 翻到下一张，最后一张之后回到第一张 */
	private Runnable rotate = new Runnable() {
		public void run() {
			// Wraps with modulo: with 3 pages, item 2 goes to (2 + 1) % 3 = 0. Rotate is only
			// posted when there are more than one view, so the division never sees 0.
			vpAdvertise.setCurrentItem((vpAdvertise.getCurrentItem() + 1) % views.size());
		}
	};

	/** 从现在起重新计时 */
	private void startRotate() {
		// Removing first keeps at most one rotate pending, so a swipe during the countdown
		// restarts the full ms wait instead of adding a second timer.
		handler.removeCallbacks(rotate);
		// With one page or none nothing is scheduled, so a lone advert never rotates.
		if (views.size() > 1) {
			handler.postDelayed(rotate, ms);
		}
	}

	private void selectDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			// Exactly one dot is lit when position is in range; an out-of-range position leaves
			// every dot normal.
			dots.get(i).setImageResource(i == position ? R.drawable.point_yellow_lighted
					: R.drawable.point_yellow_normal);
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageSelected(int position) {
			selectDot(position);
			// 手动滑过也重新计时
			startRotate();
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}
	}

	private class AdvertisementAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page keys are the prebuilt views themselves, since instantiateItem returns the
			// view, so an identity comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Views are reused rather than inflated again. destroyItem detaches each one so it can
			// be added back later without still having a parent.
			View view = views.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
