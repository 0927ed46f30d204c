// Stand-in for the Baidu navigation SDK (com.baidu.navisdk), which no registry serves: only what u.java calls.
package com.baidu.navisdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 导航数据中心：按名字取数据模型。
 */
public class NaviDataEngine {

	private static NaviDataEngine sInstance;

	private Map<String, Object> mModels = new HashMap<String, Object>();

	private NaviDataEngine() {
		mModels.put("RoutePlanModel", new RoutePlanModel());
	}

	public static synchronized NaviDataEngine getInstance() {
		if (sInstance == null) {
			sInstance = new NaviDataEngine();
		}
		return sInstance;
	}

	public Object getModel(String name) {
		return mModels.get(name);
	}
}
