/*
 * Binds points-history rows to myjifen_item: description, points amount and time. The ViewHolder
 * is built once per inflated row and stored as its tag, and each bind overwrites all three fields
 * from the row Map.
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
 * 我的积分明细列表适配器：说明、积分数、时间
 */
public class MyJifenAdapter extends MapListAdapter {

	public MyJifenAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myjifen_item, parent, false);
			holder = new ViewHolder();
			holder.connect = (TextView) convertView.findViewById(R.id.connect);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// The points amount is shown as stored, with no sign or unit added. The date below goes to
		// TimetoData without any check, so every row needs a seconds value under "date".
		holder.connect.setText(map.get("connect") + "");
		holder.num.setText(map.get("num") + "");
		// date 为 starttimeStamp（秒）
		holder.date.setText(BaseActivity.TimetoData(map.get("date") + ""));
		return convertView;
	}

	class ViewHolder {
		TextView connect;
		TextView num;
		TextView date;
	}
}
