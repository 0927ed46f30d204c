/*
 * Binds coupon rows to mycoupon_item: title, description and a received time. Row views are cached
 * in a ViewHolder tag on first inflation, and every bind rewrites all three TextViews from the row
 * Map.
 */
package com.alsatix.ui.adapter;

import java.util.Map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.ui.acticity.BaseActivity;

/**
 * 我的优惠券列表适配器：名称、描述、领取时间
 */
public class MyCoupoponAdapter extends MapListAdapter {

	public MyCoupoponAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mycoupon_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.connect = (TextView) convertView.findViewById(R.id.connect);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Unlike HelpAdapter, this adapter passes the date to TimetoData with no digit check, so
		// each row must hold a seconds value under "date".
		Map<String, Object> map = list.get(position);
		holder.title.setText(map.get("title") + "");
		holder.connect.setText(map.get("connect") + "");
		// date 为 starttimeStamp（秒）
		holder.date.setText(BaseActivity.TimetoData(map.get("date") + ""));
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView connect;
		TextView date;
	}
}
