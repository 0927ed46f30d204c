/*
 * Binds coupon maps to rows with an image, a name and a description, reusing rows through a
 * ViewHolder tag.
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
 * 福利包（未领取优惠券）列表适配器：图片、名称、描述
 */
public class FuliAdapter extends MapListAdapter {

	public FuliAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fuli_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.connect = (TextView) convertView.findViewById(R.id.connect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// Text and URL are built by concatenation, so a missing key is shown, or loaded, as null.
		holder.name.setText(map.get("name") + "");
		holder.connect.setText(map.get("connect") + "");
		ImageLoader.getInstance().displayImage(map.get("img") + "", holder.img);
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView name;
		TextView connect;
	}
}
