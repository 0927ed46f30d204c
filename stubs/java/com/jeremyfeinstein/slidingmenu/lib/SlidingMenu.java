// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no registry serves: a small working replacement with the members the app calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：attachToActivity 把 Activity 的内容放进上层，setMenu 的菜单放在下层。
 * 打开时上层内容向一侧移开 behindWidth，露出菜单；点击露出的内容区关闭菜单；
 * TOUCHMODE_MARGIN 下从屏幕边缘向内滑动打开菜单。
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;

	public static final int TOUCHMODE_MARGIN = 0;

	public static final int SLIDING_CONTENT = 1;

	private static final int ANIM_DURATION = 250;

	private FrameLayout mBehind; // 菜单层
	private FrameLayout mAbove; // 内容层
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindWidth;
	private float mFadeDegree;
	private boolean mMenuShowing;

	private int mMarginThreshold; // 边缘滑动的区域宽度
	private int mTouchSlop;
	private float mDownX;
	private boolean mCloseOnUp; // 这次按下落在露出的内容区，抬起时关闭菜单

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mMarginThreshold = (int) (48 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMode(int mode) {
		mMode = mode;
		updateBehindLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setBehindWidthRes(int resId) {
		mBehindWidth = getResources().getDimensionPixelSize(resId);
		updateBehindLayout();
	}

	/**
	 * 菜单打开过程中由暗到亮的程度，0 不变暗，1 从全透明开始
	 */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/**
	 * 只支持 SLIDING_CONTENT：取出 Activity 的内容放入上层，再把自己放进内容区
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		mAbove.addView(content);
		contentParent.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View v) {
		mBehind.removeAllViews();
		mBehind.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void showMenu() {
		mMenuShowing = true;
		mBehind.animate().cancel();
		// Fading uses the menu's alpha here, so at degree 1 whatever lies beneath shows through;
		// SlidingMenu dims the menu with a black overlay instead.
		mBehind.setAlpha(1 - mFadeDegree);
		mBehind.setVisibility(View.VISIBLE);
		mBehind.animate().alpha(1).setDuration(ANIM_DURATION);
		mAbove.animate().translationX(mMode == LEFT ? mBehindWidth : -mBehindWidth)
				.setDuration(ANIM_DURATION);
	}

	private void showContent() {
		mMenuShowing = false;
		mBehind.animate().alpha(1 - mFadeDegree).setDuration(ANIM_DURATION)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						if (!mMenuShowing) {
							mBehind.setVisibility(View.INVISIBLE);
						}
					}
				});
		mAbove.animate().translationX(0).setDuration(ANIM_DURATION);
	}

	private void updateBehindLayout() {
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.width = mBehindWidth > 0 ? mBehindWidth : LayoutParams.MATCH_PARENT;
		lp.gravity = mMode == LEFT ? Gravity.LEFT : Gravity.RIGHT;
		mBehind.setLayoutParams(lp);
	}

	// 菜单打开时露出的内容区
	private boolean inOpenContent(float x) {
		return mMode == LEFT ? x >= mBehindWidth : x <= getWidth() - mBehindWidth;
	}

	// 菜单关闭时可以开始滑动的边缘
	private boolean inMargin(float x) {
		return mMode == LEFT ? x <= mMarginThreshold : x >= getWidth() - mMarginThreshold;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mCloseOnUp = mMenuShowing && inOpenContent(mDownX);
			return mCloseOnUp;
		case MotionEvent.ACTION_MOVE:
			// Only TOUCHMODE_MARGIN opens by swipe here; SlidingMenu's fullscreen mode (1) also
			// accepts swipes starting anywhere.
			if (!mMenuShowing && mTouchModeAbove == TOUCHMODE_MARGIN && inMargin(mDownX)) {
				float dx = ev.getX() - mDownX;
				if (mMode == LEFT ? dx > mTouchSlop : -dx > mTouchSlop) {
					// The menu opens fully at once, not following the finger as SlidingMenu's
					// content does while dragged.
					showMenu();
					return true;
				}
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only this tap closes the menu here; SlidingMenu also closes it when the content is
		// dragged back.
		if (ev.getAction() == MotionEvent.ACTION_UP && mCloseOnUp) {
			mCloseOnUp = false;
			showContent();
		}
		return true;
	}
}
