/*
 * Binds repair-request rows to myreporter_layout: content, status text and time. It caches row
 * views in a ViewHolder tag and rewrites every field on each bind, formatting nothing itself.
 */
package com.alsatix.ui.adapter;

import java.util.Map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatix.R;

/**
 * 我的报修列表适配器：报修内容、状态、时间
 */
public class MyRepaireReporterAdapter extends MapListAdapter {

	public MyRepaireReporterAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myreporter_layout, parent, false);
			holder = new ViewHolder();
			holder.connect = (TextView) convertView.findViewById(R.id.connect);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		holder.connect.setText(map.get("connect") + "");
		// Status is shown exactly as stored in the Map; this adapter maps no codes to text.
		holder.status.setText(map.get("status") + "");
		// date 已由 TimetoData 格式化
		holder.date.setText(map.get("date") + "");
		return convertView;
	}

	class ViewHolder {
		TextView connect;
		TextView status;
		TextView date;
	}
}
