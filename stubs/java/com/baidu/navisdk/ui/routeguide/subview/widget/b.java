// Stand-in for the Baidu navigation SDK (com.baidu.navisdk), which no registry serves: only what u.java calls.
package com.baidu.navisdk.ui.routeguide.subview.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.map.MapController;

/**
 * 地图上的气泡。没有渲染：一个文字视图，显示时记下所在的点，不跟随地图定位。
 */
public class b {

	private TextView mView;
	private GeoPoint mPoint;

	public b(Activity activity) {
		mView = new TextView(activity);
		mView.setVisibility(View.GONE);
	}

	/**
	 * 气泡是否可点
	 */
	public void a(boolean clickable) {
		mView.setClickable(clickable);
	}

	public void a(MapController mapController) {
	}

	public View d() {
		return mView;
	}

	/**
	 * 在点 point 上显示气泡；副标题、图标和点击监听这里不用
	 */
	public void a(GeoPoint point, String title, String subTitle, int icon,
			boolean show, View.OnClickListener listener) {
		mPoint = point;
		mView.setText(title);
		mView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public boolean b() {
		return mView.getVisibility() == View.VISIBLE;
	}

	public void c() {
		mView.setVisibility(View.GONE);
	}

	public GeoPoint a() {
		return mPoint;
	}
}
