/*
 * Keeps one Toast for each application context and reuses it, so each showToast call changes the
 * visible text instead of queueing another toast.
 */
package com.alsatix.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局只用一个 Toast，新的提示替换正在显示的提示，避免排队。
 */
public class ToastManager {

	private static ToastManager instance;

	private Context context;
	private Toast toast;

	private ToastManager(Context context) {
		this.context = context;
	}

	public static ToastManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		// The instance is rebuilt when the application context changes, so a Toast from an older
		// context is never reused.
		if (instance == null || instance.context != app) {
			instance = new ToastManager(app);
		}
		return instance;
	}

	public void showToast(String text) {
		// 与真机一致：null 显示为空 (Robolectric 的 Toast.setText 不接受 null)
		if (text == null) {
			text = "";
		}
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}
}
