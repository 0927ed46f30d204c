// Stand-in for the Baidu navigation SDK (com.baidu.navisdk), which no registry serves: only what u.java calls.
package com.baidu.navisdk.ui.routeguide.fsm;

import com.baidu.navisdk.util.common.LogUtil;

/**
 * 导航界面状态机。这里只记下最近收到的事件。
 */
public class RouteGuideFSM {

	private static RouteGuideFSM sInstance;

	private String mLastEvent;

	public static synchronized RouteGuideFSM getInstance() {
		if (sInstance == null) {
			sInstance = new RouteGuideFSM();
		}
		return sInstance;
	}

	public void run(String event) {
		mLastEvent = event;
		LogUtil.e("RouteGuideFSM", "run " + event);
	}

	public String getLastEvent() {
		return mLastEvent;
	}
}
