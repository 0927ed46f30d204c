// Stand-in for the Baidu navigation SDK (com.baidu.navisdk), which no registry serves: only what u.java calls.
package com.baidu.navisdk.ui.routeguide.a;

import com.baidu.navisdk.util.common.LogUtil;

/**
 * 导航界面控制。没有导航界面：离开选点界面的两步只记日志。
 */
public class c {

	private static c sInstance;

	public static synchronized c a() {
		if (sInstance == null) {
			sInstance = new c();
		}
		return sInstance;
	}

	/**
	 * 关闭选点界面
	 */
	public void l() {
		LogUtil.e("RouteGuide", "close pick point view");
	}

	/**
	 * 回到导航界面
	 */
	public void m() {
		LogUtil.e("RouteGuide", "back to route guide view");
	}
}
