/*
 * Runs a point-picking screen laid over the map during route guidance. The constructor inflates
 * the view and a popup widget into the parent container and wires the back and confirm buttons.
 * d() shows the view and registers mapObserver, e() hides it, and c() removes the view and
 * unregisters the observer. A single map tap turns the screen position into a GeoPoint, fills the
 * popup with a label chosen by RGCacheStatus.sPickPointType and sets pointPicked. Confirming then
 * hands the popup's point onward for type 1 or type 2.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class u extends
		com.baidu.navisdk.ui.routeguide.subview.h implements
		View.OnClickListener {

	private ViewGroup container;
	private View  pickPointView;
	private Activity activity;
	
	// 标题布局 和 返回按钮
    private TextView titleText;
    private RelativeLayout titleLayout;
    private ImageButton backButton;
    private ImageButton confirmButton;
    
    /**
     * Set true on the first map tap and never reset in this class, so after any tap every confirm
     * runs g().
     */
    private boolean pointPicked = false;
    
    // 用来弹出气泡
    private com.baidu.navisdk.ui.routeguide.subview.widget.b popupWidget;
    
	/**
	 * Title and button ids are looked up through parent after the inflated layout is added, so
	 * they can come from that layout. If a button id is missing, setOnClickListener throws
	 * NullPointerException.
	 */
	public u(Activity activity, ViewGroup parent, b inner) {
		this.activity = activity;
		
		a_4 = inner;
		
		container = parent;
		pickPointView = JarUtils.inflate(activity,
				R.layout.nsdk_layout_rg_selectpt_view, null);
		container.addView(pickPointView);
		
		popupWidget = new com.baidu.navisdk.ui.routeguide.subview.widget.b(activity);
		popupWidget.a(false);
		popupWidget.a(BNMapController.getInstance().getMapController());

		// Added after pickPointView, so the popup's view is drawn above the pick-point layout.
		container.addView(popupWidget.d());

		
		titleLayout = (RelativeLayout) parent.findViewById(R.id.pickpoint_title_layout);
        titleText = (TextView) parent.findViewById(R.id.pickpoint_title_tv);
        backButton = (ImageButton) parent.findViewById(R.id.btn_pickpoint_back);
        // Back runs the FSM with the back-click label, then the two a.c calls, then
        // popupWidget.c() only if popupWidget.b() returns true. f() repeats this same sequence.
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RouteGuideFSM.getInstance().run("[返回]按钮点击");
				com.baidu.navisdk.ui.routeguide.a.c.a().l();
				com.baidu.navisdk.ui.routeguide.a.c.a().m();
				if (popupWidget != null && popupWidget.b()) {
					popupWidget.c();
				}
			}
		});
        confirmButton = (ImageButton) parent.findViewById(R.id.btn_confirm_pickpoint);
        // Calls h() first, so the point is handed over before the a.c calls and the popup check.
        confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 把经纬度保存起来
				h();
				com.baidu.navisdk.ui.routeguide.a.c.a().l();
				com.baidu.navisdk.ui.routeguide.a.c.a().m();
				if (popupWidget != null && popupWidget.b()) {
					popupWidget.c();
				}
			}
		});
	}
	
	@Override
	protected void d() {
		super.d();
		
		// Taps reach onMapSingleClick only after this line runs. e() does not unregister, so taps
		// keep arriving while the view is hidden, until c() runs.
		BNMapController.getInstance().addObserver(mapObserver);
		
		if (pickPointView != null) {
			pickPointView.setVisibility(View.VISIBLE);
		}
		
		 // d() passes 4 here and e() passes 3 to the same call.
		 com.baidu.navisdk.ui.routeguide.a.a.b().b(4);
	}

    @Override
    protected void e() {
        super.e();
        
        if (pickPointView != null) {
            pickPointView.setVisibility(View.INVISIBLE);
        }
        
        com.baidu.navisdk.ui.routeguide.a.a.b().b(3);
    }

	/**
	 * Nulling pickPointView makes a second c() skip the removal, and it makes d() and e() leave
	 * the view alone. deleteObserver runs either way.
	 */
	public void c() {
		if (container != null && pickPointView != null) {
			container.removeView(pickPointView);
			pickPointView = null;
		}
		
		BNMapController.getInstance().deleteObserver(mapObserver);
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Day text is rgb(51,51,51) and night text is rgb(178,189,193). Nothing changes if any of the
	 * four views is null.
	 */
	public void a(boolean isDay) {
		if (backButton != null && confirmButton != null 
				&& titleLayout != null && titleText != null) {
			int scrolTextColor = isDay ? Color.rgb(51, 51, 51) : Color.rgb(178, 189, 193);
			titleText.setTextColor(scrolTextColor);
			
			Resources res = JarUtils.getResources();
			backButton.setBackgroundDrawable(res.getDrawable((isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
					: R.drawable.nsdk_drawable_common_bg_prj_card_night)));
			backButton.setImageDrawable(res.getDrawable((isDay ? R.drawable.nsdk_drawable_common_ic_map_back
					: R.drawable.nsdk_drawable_common_ic_map_back_night)));
			
			confirmButton.setBackgroundDrawable(res.getDrawable((isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
                    : R.drawable.nsdk_drawable_common_bg_prj_card_night)));
            
			titleLayout.setBackgroundDrawable(res.getDrawable((isDay ? R.drawable.nsdk_drawable_common_bg_prj_card_selector
                    : R.drawable.nsdk_drawable_common_bg_prj_card_night)));
		}
	}
	
	private BNMapObserver mapObserver = new BNMapObserver() {

		// Only single-tap gestures that carry a MotionEvent get through; the observer ignores
		// every other map event.
		@Override
		public void update(BNSubject o, int type, int event, Object arg) {
			// 单击地图时弹出选点气泡
			if (type == BNMapObserver.TYPE_GESTURE
					&& event == BNMapObserver.EventGesture.EVENT_SINGLE_TAP
					&& arg instanceof MotionEvent) {
				onMapSingleClick((MotionEvent) arg);
			}
		}
	};
	
	/**
	 * 点击地图触发这个函数
	 * @param event	点击事件信息
	 */
	private void onMapSingleClick(MotionEvent event) {
		LogUtil.e("RouteGuide", "handleSingleClick START");
		
		// 获取点击点的GeoPoint
		GeoPoint pt = null;
		// Coordinates are truncated before conversion, so a tap at (120.7, 300.2) is looked up as
		// (120, 300).
		float x = event.getX();
		float y = event.getY();
		pt = BNMapController.getInstance().getGeoPosByScreenPos(((int) x),
				(int) y);
		
		// If the engine returns null for this key, getPointSelectNode throws here. setFrom(4) is
		// applied on every tap.
		RoutePlanModel mPlanNode = (RoutePlanModel) NaviDataEngine
				.getInstance().getModel("RoutePlanModel");
		mPlanNode.getPointSelectNode().setFrom(4);

	    String content = JarUtils.getResources().getString(
	            R.string.nsdk_string_rg_pick_point);
	    // Type 1 switches to the via-point string and type 2 to the end-point string; any other
	    // value keeps the pick-point default.
	    if (RGCacheStatus.sPickPointType == 1) {
	        content =  JarUtils.getResources().getString(
	                R.string.nsdk_string_rg_pick_via_point);
	    } else if (RGCacheStatus.sPickPointType == 2) {
	        content =  JarUtils.getResources().getString(
	                R.string.nsdk_string_rg_pick_end_point);
	    }
	    if (popupWidget != null) {
	    	popupWidget.a(pt, content, null, 0, true, null);
	    }
	    // Set even when popupWidget is null; g() then does nothing.
	    pointPicked = true;

		return;
	}
	
	/**
	 * Acts only when popupWidget.b() is true. It calls c() before reading the point from a(), and
	 * when the type is neither 1 nor 2 it hands nothing on.
	 */
	final void g() {
	    LogUtil.e("RouteGuide", "BNPoiSearcherObserver");
        if (popupWidget != null && popupWidget.b()) {
            popupWidget.c();
            
            GeoPoint pt = popupWidget.a();
            switch (RGCacheStatus.sPickPointType) {
            case 1:
                com.baidu.navisdk.ui.routeguide.a.b.a().a(pt);
                LogUtil.e("RouteGuide", "PICK_VIA_POINT");
                break;
            case 2:
                com.baidu.navisdk.ui.routeguide.a.b.a().b(pt);
                LogUtil.e("RouteGuide", "PICK_END_POINT ");
                break;
            default:
                break;
            }
        }
	}
	
	/**
	 * 已选点时确认所选的点
	 */
	final void h() {
		// Confirming before any map tap therefore does nothing.
		if (pointPicked) {
			g();
		}
	}

	public void f() {
		RouteGuideFSM.getInstance().run("[返回]按钮点击");
		com.baidu.navisdk.ui.routeguide.a.c.a().l();
		com.baidu.navisdk.ui.routeguide.a.c.a().m();
		if (popupWidget != null && popupWidget.b()) {
			popupWidget.c();
		}
	}
}
