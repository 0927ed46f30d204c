/*
 * Shows the latitude and longitude passed in the intent as text, or a placeholder when either one
 * is missing.
 */
package com.alsatix.ui.acticity.location;

import android.os.Bundle;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.ui.acticity.BaseActivity;

/**
 * 商家位置：显示 ShopMessage 传来的经纬度（不带地图）
 */
public class LocationActivity extends BaseActivity {

	TextView location = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_layout);
		Initview();
	}

	private void Initview() {
		setTitle("商家位置");
		location = (TextView) findViewById(R.id.location);
		// 详情还没加载完就点击时 lat、lng 为 null
		String lat = getIntent().getStringExtra("lat");
		String lng = getIntent().getStringExtra("lng");
		if (lat == null || lng == null) {
			location.setText("暂无位置信息");
		} else {
			// Values are shown exactly as received, with no parsing or formatting.
			location.setText("纬度：" + lat + "\n经度：" + lng);
		}
	}
}
