/*
 * Binds each participant map to a row with a name and a phone number, reusing inflated rows
 * through a ViewHolder tag.
 */
package com.alsatix.ui.adapter;

import java.util.Map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatix.R;

/**
 * 召集令已参加人员列表适配器：姓名、电话
 */
public class AlreadyJoinAdapter extends MapListAdapter {

	public AlreadyJoinAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.already_join_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// list is the map list kept by MapListAdapter. Both fields are overwritten on every call,
		// so a reused row keeps no old text, and a missing key shows as null.
		Map<String, Object> map = list.get(position);
		holder.name.setText(map.get("name") + "");
		holder.phone.setText(map.get("phone") + "");
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView phone;
	}
}
