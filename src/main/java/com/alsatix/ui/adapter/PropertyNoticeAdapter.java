/*
 * Binds property notices to proprtynotice_item: title, optional description and time. Views are
 * cached per inflated row in a ViewHolder tag, and each bind rewrites all three TextViews so that
 * recycled rows carry nothing over.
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
 * 物业通知列表适配器：标题、描述（可无）、时间
 */
public class PropertyNoticeAdapter extends MapListAdapter {

	public PropertyNoticeAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.proprtynotice_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.connect = (TextView) convertView.findViewById(R.id.connect);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only connect gets a null check. Plain concatenation turns a missing value into the text
		// "null", which is what title shows if its key is absent.
		Map<String, Object> map = list.get(position);
		holder.title.setText(map.get("title") + "");
		// des 可能没有
		holder.connect.setText(map.get("connect") == null ? "" : map.get("connect") + "");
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
