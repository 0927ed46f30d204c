// Stand-in for the Baidu navigation SDK (com.baidu.navisdk), which no registry serves: only what u.java calls.
package com.baidu.navisdk.ui.routeguide.a;

import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/**
 * 算路控制：把地图上选的点交给算路数据（RoutePlanModel）。没有算路引擎，不重新算路。
 */
public class b {

	private static b sInstance;

	public static synchronized b a() {
		if (sInstance == null) {
			sInstance = new b();
		}
		return sInstance;
	}

	/**
	 * 添加途经点
	 */
	public void a(GeoPoint point) {
		model().addViaPoint(point);
	}

	/**
	 * 改终点
	 */
	public void b(GeoPoint point) {
		model().setEndPoint(point);
	}

	private RoutePlanModel model() {
		return (RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel");
	}
}
