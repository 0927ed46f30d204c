/*
 * Drops any click that arrives less than a second after the last accepted one, and passes the rest
 * to onClickAvoidForce.
 */
package com.alsatix.listen;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连续点击：距上一次点击不足 MIN_CLICK_DELAY_TIME 毫秒的点击被忽略，
 * 其余点击交给 onClickAvoidForce。间隔按监听器实例计算，同一实例挂在多个View上时共用。
 */
public abstract class OnClickAvoidForceListener implements View.OnClickListener {

	public static final int MIN_CLICK_DELAY_TIME = 1000;

	// 初值保证第一次点击一定生效
	private long lastClickTime = -MIN_CLICK_DELAY_TIME;

	@Override
	public void onClick(View v) {
		// Uses time since boot, so changing the wall clock can neither block nor unblock clicks.
		long currentTime = SystemClock.elapsedRealtime();
		// Ignored clicks leave lastClickTime unchanged: after a click accepted at 5000 ms, a click
		// at 5600 is dropped (600) and one at 6100 passes (1100).
		if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			onClickAvoidForce(v);
		}
	}

	public abstract void onClickAvoidForce(View v);
}
