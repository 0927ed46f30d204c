// Stand-in for Tencent XG push (com.tencent.android.tpush), which no registry serves: only what the app calls.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

/**
 * 信鸽推送管理。这里没有推送服务器：反注册和标签什么也不做，
 * 给了回调的注册立即以成功回调（data 为设备 token）。
 */
public class XGPushManager {

	private static String token;

	public static synchronized void registerPush(Context context) {
		registerPush(context, "", null);
	}

	/**
	 * 注册推送（账号这里不用）
	 */
	public static synchronized void registerPush(Context context, String account,
			XGIOperateCallback callback) {
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
		}
		if (callback != null) {
			callback.onSuccess(token, 0);
		}
	}

	public static synchronized void unregisterPush(Context context) {
	}

	public static synchronized void setTag(Context context, String tagName) {
	}
}
