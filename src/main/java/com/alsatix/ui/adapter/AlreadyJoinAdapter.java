package com.alsatix.ui.adapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alsatix.R;

/**
 * 召集令已参加人员列表适配器：姓名、电话
 */
public class AlreadyJoinAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public AlreadyJoinAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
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
