/*
 * Reads and writes string settings in one private preferences file, so every caller in the app
 * shares the same set of keys.
 */
package com.alsatix.properties;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 字符串配置的存取（登录信息、小区、推送开关等），保存在 SharedPreferences 中。
 */
public class SharedPreferencesConfig {

	private static final String FILE_NAME = "alsatix_config";

	/**
	 * 读取配置，没有保存过的键返回 ""（调用处以 "" 表示未登录/未选择）
	 */
	public static String getStringConfig(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/**
	 * 保存配置，立即写入
	 */
	public static void saveStringConfig(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// commit() writes synchronously on the calling thread, and its success result is ignored.
		sp.edit().putString(key, value).commit();
	}
}
