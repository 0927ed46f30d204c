/*
 * Binds group-buy offers from a list of maps to grid cells showing an image, a name and a price.
 * Cells are reused through a ViewHolder stored as the view tag.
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
 * 实惠团（开团）宫格适配器：图片、标题、价格
 */
public class AffordAdapter extends MapListAdapter {

	public AffordAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.afford_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.name1 = (TextView) convertView.findViewById(R.id.name1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// A missing key shows as the text null, because the value is concatenated with a string.
		holder.name.setText(map.get("name") + "");
		// name1 为团购价格
		holder.name1.setText("￥" + map.get("name1"));
		// The URL is also built by concatenation, so a missing img is passed to the loader as
		// "null".
		ImageLoader.getInstance().displayImage(map.get("img") + "", holder.img);
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView name;
		TextView name1;
	}
}
