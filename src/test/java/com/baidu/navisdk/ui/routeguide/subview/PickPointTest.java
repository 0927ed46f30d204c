/*
 * Tests of the pick-point view u inside a plain Activity with a FrameLayout. setUp clears the
 * RoutePlanModel held by the singleton NaviDataEngine before building u, because that model
 * survives between tests, then calls d(), and tearDown calls c() after each test. The tests set
 * RGCacheStatus.sPickPointType, send a single tap through BNMapController's observers, click a
 * button and check whether the via points or the end point received the tapped location. The
 * day/night test checks the title colour and the backgrounds of three views against resource
 * colours.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickPointTest {

	private FrameLayout container;
	private u pickPoint;
	private RoutePlanModel plan;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new FrameLayout(activity);
		activity.setContentView(container);
		plan = (RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel");
		// Clearing both outputs makes each assertion see only what the current test handed on.
		plan.getViaPoints().clear();
		plan.setEndPoint(null);
		pickPoint = new u(activity, container, null);
		pickPoint.d();
	}

	@After
	public void tearDown() {
		pickPoint.c();
	}

	@Test
	public void tapAndConfirmHandOnViaPoint() {
		RGCacheStatus.sPickPointType = 1;
		tap(120, 300);
		click(R.id.btn_confirm_pickpoint);
		assertEquals(1, plan.getViaPoints().size());
		// The expected point comes from the same controller's conversion of the same pixel, so the
		// test does not depend on the conversion formula.
		assertSamePoint(BNMapController.getInstance().getGeoPosByScreenPos(120, 300), plan.getViaPoints().get(0));
		assertNull(plan.getEndPoint());
	}

	@Test
	public void tapAndConfirmHandOnEndPoint() {
		RGCacheStatus.sPickPointType = 2;
		tap(40, 500);
		click(R.id.btn_confirm_pickpoint);
		assertSamePoint(BNMapController.getInstance().getGeoPosByScreenPos(40, 500), plan.getEndPoint());
		assertTrue(plan.getViaPoints().isEmpty());
	}

	@Test
	public void backWithoutPickHandsNothingOn() {
		RGCacheStatus.sPickPointType = 1;
		tap(120, 300);
		click(R.id.btn_pickpoint_back);
		// The back click must be reported to the shared RouteGuideFSM under the event name
		// [返回]按钮点击.
		assertEquals("[返回]按钮点击", RouteGuideFSM.getInstance().getLastEvent());
		click(R.id.btn_confirm_pickpoint);
		// After back, a confirm click must hand on nothing, so the earlier tap is not kept.
		assertTrue(plan.getViaPoints().isEmpty());
		assertNull(plan.getEndPoint());
	}

	@Test
	public void dayAndNightSwitchTitleColourAndBackgrounds() {
		pickPoint.a(false);
		// The test expects a(false) to give the night title colour rgb(178, 189, 193) and the
		// night card background.
		assertEquals(Color.rgb(178, 189, 193), ((TextView) container.findViewById(R.id.pickpoint_title_tv)).getCurrentTextColor());
		assertBackground(R.drawable.nsdk_drawable_common_bg_prj_card_night);
		pickPoint.a(true);
		assertEquals(Color.rgb(51, 51, 51), ((TextView) container.findViewById(R.id.pickpoint_title_tv)).getCurrentTextColor());
		assertBackground(R.drawable.nsdk_drawable_common_bg_prj_card_selector);
		// Checks that the two drawables really differ, so the background assertions can tell day
		// from night.
		assertNotEquals(colour(R.drawable.nsdk_drawable_common_bg_prj_card_night),
				colour(R.drawable.nsdk_drawable_common_bg_prj_card_selector));
	}

	private void tap(int x, int y) {
		long now = SystemClock.uptimeMillis();
		BNMapController.getInstance().notifyObservers(BNMapObserver.TYPE_GESTURE,
				BNMapObserver.EventGesture.EVENT_SINGLE_TAP,
				MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private void click(int id) {
		container.findViewById(id).performClick();
	}

	/**
	 * Compares the integer E6 coordinates instead of relying on GeoPoint equality.
	 */
	private void assertSamePoint(GeoPoint expected, GeoPoint actual) {
		assertEquals(expected.getLongitudeE6(), actual.getLongitudeE6());
		assertEquals(expected.getLatitudeE6(), actual.getLatitudeE6());
	}

	private void assertBackground(int drawableId) {
		for (int id : new int[] { R.id.btn_pickpoint_back, R.id.btn_confirm_pickpoint, R.id.pickpoint_title_layout }) {
			View view = container.findViewById(id);
			// Each background must be a ColorDrawable, otherwise the cast throws
			// ClassCastException and the test fails.
			assertEquals(colour(drawableId), ((ColorDrawable) view.getBackground()).getColor());
		}
	}

	private int colour(int drawableId) {
		// The expected colour is read from the resources JarUtils returns, the same drawable ids
		// the views are checked against.
		return ((ColorDrawable) JarUtils.getResources().getDrawable(drawableId)).getColor();
	}
}
