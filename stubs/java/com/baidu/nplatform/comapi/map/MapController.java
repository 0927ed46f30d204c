// Stand-in for the Baidu navigation SDK (com.baidu.nplatform), which no registry serves: only what u.java calls.
package com.baidu.nplatform.comapi.map;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

/**
 * 地图控制器。没有渲染：屏幕左上角固定在一个经纬度上，每个像素对应固定的经纬度差。
 */
public class MapController {

	// 屏幕左上角的经纬度（×1e6）和每像素的经纬度差（×1e6）
	private int mLeftLongitudeE6 = 116397000;
	private int mTopLatitudeE6 = 39915000;
	private int mE6PerPixel = 10;

	public GeoPoint getGeoPosByScreenPos(int x, int y) {
		return new GeoPoint(mLeftLongitudeE6 + x * mE6PerPixel,
				mTopLatitudeE6 - y * mE6PerPixel);
	}
}
