// Stand-in for the Baidu navigation SDK (com.baidu.navisdk), which no registry serves: only what u.java calls.
package com.baidu.navisdk.comapi.mapcontrol;

import com.baidu.navisdk.comapi.base.BNSubject;

/**
 * 地图事件观察者。BNMapController 把手势事件交给 update(...)。
 */
public interface BNMapObserver {

	int TYPE_GESTURE = 2;

	interface EventGesture {
		// 单击地图，arg 为 MotionEvent
		int EVENT_SINGLE_TAP = 1;
	}

	void update(BNSubject o, int type, int event, Object arg);
}
