// Stand-in for the Baidu navigation SDK (com.baidu.nplatform), which no registry serves: only what u.java calls.
package com.baidu.nplatform.comapi.basestruct;

/**
 * 经纬度点，经度、纬度都乘以 1e6 存为整数。
 */
public class GeoPoint {

	private int mLongitudeE6;
	private int mLatitudeE6;

	public GeoPoint(int longitudeE6, int latitudeE6) {
		mLongitudeE6 = longitudeE6;
		mLatitudeE6 = latitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	@Override
	public String toString() {
		return "GeoPoint[lng=" + mLongitudeE6 / 1e6 + ", lat=" + mLatitudeE6 / 1e6 + "]";
	}
}
