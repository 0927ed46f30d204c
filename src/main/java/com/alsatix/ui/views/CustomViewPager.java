/*
 * ViewPager whose touch interception is switched by the shared flag Constant.ISITEMSCROLL.
 */
package com.alsatix.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alsatix.properties.Constant;

public class CustomViewPager extends ViewPager {
    /**
     * @param arg0 滑动事件
     * @return 拦截就是true，不拦截就是false
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
    	// While the flag is true the pager never takes the gesture from its children, so they
    	// handle drags that would otherwise become page swipes.
    	if(!Constant.ISITEMSCROLL){
    		return super.onInterceptTouchEvent(arg0);
    	}else{
    		return false;
    	}
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
