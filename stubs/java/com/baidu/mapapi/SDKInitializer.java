// Stand-in for the Baidu Map SDK (com.baidu.mapapi), which no registry serves: only what the app calls.
package com.baidu.mapapi;

import android.content.Context;

/**
 * 百度地图 SDK 初始化。这里没有地图引擎，初始化什么也不做。
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
