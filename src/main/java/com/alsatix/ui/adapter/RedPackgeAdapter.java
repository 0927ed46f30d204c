/*
 * Binds red-packet rows to redpackage_item: the amount with a 元 suffix, status, received time and,
 * for used packets, a use time. Views are cached in a ViewHolder tag per inflated row, and every
 * bind rewrites all four fields.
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
 * 我的红包列表适配器：金额、状态、领取时间、使用时间（未使用则无）
 */
public class RedPackgeAdapter extends MapListAdapter {

	public RedPackgeAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.redpackage_item, parent, false);
			holder = new ViewHolder();
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.connect = (TextView) convertView.findViewById(R.id.connect);
			holder.usetime = (TextView) convertView.findViewById(R.id.usetime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		holder.num.setText(map.get("num") + "元");
		holder.status.setText(map.get("status") + "");
		// connect 为 getTimeStamp（秒）
		holder.connect.setText("领取时间：" + BaseActivity.TimetoData(map.get("connect") + ""));
		// usetime 为 useTimeStamp（秒），未使用的红包为 0
		String usetime = map.get("usetime") + "";
		// The pattern needs a nonzero first digit, so "0" (unused), "" and "null" all clear the
		// line, while "12345" is formatted. The else branch also wipes any text left from a
		// recycled row.
		if (usetime.matches("[1-9]\\d*")) {
			holder.usetime.setText("使用时间：" + BaseActivity.TimetoData(usetime));
		} else {
			holder.usetime.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		TextView num;
		TextView status;
		TextView connect;
		TextView usetime;
	}
}
