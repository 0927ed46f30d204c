/*
 * Binds category maps to grid cells with an icon and a name, reusing cells through a ViewHolder
 * tag.
 */
package com.alsatix.ui.adapter;

import java.util.Map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatix.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 便民分类宫格适配器：图标、分类名
 */
public class ConvenientPeopleAdapter extends MapListAdapter {

	public ConvenientPeopleAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.convenientpeople_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		holder.name.setText(map.get("name") + "");
		// The icon URL is read from the url key, not img as in the other adapters; a missing key
		// reaches the loader as the text null.
		ImageLoader.getInstance().displayImage(map.get("url") + "", holder.img);
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView name;
	}
}
