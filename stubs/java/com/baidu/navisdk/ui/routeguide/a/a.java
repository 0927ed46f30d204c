// Stand-in for the Baidu navigation SDK (com.baidu.navisdk), which no registry serves: only what u.java calls.
package com.baidu.navisdk.ui.routeguide.a;

import com.baidu.navisdk.util.common.LogUtil;

/**
 * 导航地图的显示模式（选点界面显示时 4，隐藏时 3）。没有地图，只记下模式。
 */
public class a {

	private static a sInstance;

	private int mMode;

	public static synchronized a b() {
		if (sInstance == null) {
			sInstance = new a();
		}
		return sInstance;
	}

	public void b(int mode) {
		mMode = mode;
		LogUtil.e("RouteGuide", "map mode " + mMode);
	}
}
