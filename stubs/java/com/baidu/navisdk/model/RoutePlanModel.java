// Stand-in for the Baidu navigation SDK (com.baidu.navisdk), which no registry serves: only what u.java calls.
package com.baidu.navisdk.model;

import java.util.ArrayList;
import java.util.List;

import com.baidu.navisdk.model.datastruct.RoutePlanNode;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/**
 * 算路数据：地图选点的节点、途经点和终点。
 */
public class RoutePlanModel {

	private RoutePlanNode mPointSelectNode = new RoutePlanNode();
	private List<GeoPoint> mViaPoints = new ArrayList<GeoPoint>();
	private GeoPoint mEndPoint;

	public RoutePlanNode getPointSelectNode() {
		return mPointSelectNode;
	}

	public List<GeoPoint> getViaPoints() {
		return mViaPoints;
	}

	public void addViaPoint(GeoPoint point) {
		mViaPoints.add(point);
	}

	public GeoPoint getEndPoint() {
		return mEndPoint;
	}

	public void setEndPoint(GeoPoint point) {
		mEndPoint = point;
	}
}
