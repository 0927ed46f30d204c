/*
 * A runnable example with no assertions: it prints the route plan's end point so the result can be
 * read in the test output. It relies on shared state: RGCacheStatus.sPickPointType is a static set
 * before u is built, and the tap and the result pass through the singleton BNMapController and
 * NaviDataEngine.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 导航 SDK 宿主的那一步：在 Activity 里建选点界面 u，显示，地图上点一下，确认，打印交出去的点。
 * mvn -B -o test -Dtest=PickPointExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PickPointExample {

	@Test
	public void pickEndPoint() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout container = new FrameLayout(activity);
		activity.setContentView(container);

		// The tests expect 2 to put the confirmed point in the end point and 1 to add it to the
		// via points.
		RGCacheStatus.sPickPointType = 2;
		u pickPoint = new u(activity, container, null);
		pickPoint.d();

		long now = SystemClock.uptimeMillis();
		// obtain takes down time, event time, action, x, y and meta state; down and event time are
		// the same instant.
		MotionEvent tap = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 120, 300, 0);
		BNMapController.getInstance().notifyObservers(BNMapObserver.TYPE_GESTURE,
				BNMapObserver.EventGesture.EVENT_SINGLE_TAP, tap);
		container.findViewById(R.id.btn_confirm_pickpoint).performClick();

		// NaviDataEngine is a singleton holding one RoutePlanModel, so this is the model the
		// confirm click updated; unlike PickPointTest, nothing clears it first.
		RoutePlanModel plan = (RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel");
		// If nothing was handed on, the concatenation prints null.
		System.out.println("tap at (120, 300) -> end point " + plan.getEndPoint());
		pickPoint.c();
	}
}
