/*
 * A ViewPager whose touch methods always return false, so swipes never change the page and touches
 * reach the page's children; pages change only through setCurrentItem.
 */
package com.alsatix.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 首页的ViewPager：不能左右滑动，只能通过底部按钮setCurrentItem切换页面。
 */
public class NoScrollViewPager extends ViewPager {

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 不拦截，触摸事件留给页面里的控件 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	/** 自己也不处理滑动 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
