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
import com.alsatix.ui.acticity.BaseActivity;

/**
 * 我的优惠券列表适配器：名称、描述、领取时间
 */
public class MyCoupoponAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public MyCoupoponAdapter(Context context) {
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
			convertView = inflater.inflate(R.layout.mycoupon_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.connect = (TextView) convertView.findViewById(R.id.connect);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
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
