// Stand-in for the Baidu navigation SDK (com.baidu.navisdk), which no registry serves: only what u.java calls.
package com.baidu.navisdk.model.datastruct;

/**
 * 算路节点。from 为节点的来源（4 = 地图选点）。
 */
public class RoutePlanNode {

	public void setFrom(int from) {
	}
}
