// Stand-in for Tencent XG push (com.tencent.android.tpush), which no registry serves: only what the app calls.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * 信鸽推送管理。这里没有推送服务器：注册、反注册和标签只保存在内存里，
 * 给了回调的操作立即以成功回调（data 为设备 token）。
 */
public class XGPushManager {

	private static String token;
	private static String account = "";
	private static boolean registered;
	private static final Set<String> tags = new LinkedHashSet<String>();

	public static synchronized void registerPush(Context context) {
		registerPush(context, "", null);
	}

	/**
	 * 注册推送并绑定账号
	 */
	public static synchronized void registerPush(Context context, String account,
			XGIOperateCallback callback) {
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
		}
		registered = true;
		if (account != null && !account.equals("")) {
			XGPushManager.account = account;
		}
		if (callback != null) {
			callback.onSuccess(token, 0);
		}
	}

	/**
	 * 反注册：不再接收推送，账号和标签一并清除
	 */
	public static synchronized void unregisterPush(Context context) {
		registered = false;
		account = "";
		tags.clear();
	}

	public static synchronized void setTag(Context context, String tagName) {
		tags.add(tagName);
	}
}
