// Stand-in for the Baidu navigation SDK (com.baidu.navisdk), which no registry serves: only what u.java calls.
package com.baidu.navisdk.comapi.mapcontrol;

import java.util.ArrayList;
import java.util.List;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.map.MapController;

/**
 * 导航地图控制器。没有地图引擎：宿主（地图视图）通过 notifyObservers 把手势事件交给观察者，
 * 屏幕坐标到经纬度的换算交给 MapController。
 */
public class BNMapController extends BNSubject {

	private static BNMapController sInstance;

	private MapController mMapController = new MapController();
	private List<BNMapObserver> mObservers = new ArrayList<BNMapObserver>();

	public static synchronized BNMapController getInstance() {
		if (sInstance == null) {
			sInstance = new BNMapController();
		}
		return sInstance;
	}

	public MapController getMapController() {
		return mMapController;
	}

	public void addObserver(BNMapObserver observer) {
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public void deleteObserver(BNMapObserver observer) {
		mObservers.remove(observer);
	}

	/**
	 * 把地图事件交给所有观察者，如单击：(TYPE_GESTURE, EventGesture.EVENT_SINGLE_TAP, MotionEvent)
	 */
	public void notifyObservers(int type, int event, Object arg) {
		for (BNMapObserver observer : new ArrayList<BNMapObserver>(mObservers)) {
			observer.update(this, type, event, arg);
		}
	}

	public GeoPoint getGeoPosByScreenPos(int x, int y) {
		return mMapController.getGeoPosByScreenPos(x, y);
	}
}
