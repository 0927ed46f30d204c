// Stand-in for the Baidu navigation SDK (com.baidu.navisdk), which no registry serves: only what u.java calls.
package com.baidu.navisdk.ui.routeguide.model;

/**
 * 导航界面的缓存状态。
 */
public class RGCacheStatus {

	// 地图选点的用途：1 途经点，2 终点
	public static int sPickPointType = 0;
}
