/*
 * Binds merchant maps to list rows with name, address, phone and an optional image. Rows are
 * reused through a ViewHolder tag, so every field, the image included, is reset on each bind.
 */
package com.alsatix.ui.adapter;

import java.util.Map;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatix.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 周边商家列表适配器：图片（可无）、店名、地址、电话
 */
public class AroundAdapter extends MapListAdapter {

	public AroundAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.around_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.adress = (TextView) convertView.findViewById(R.id.adress);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// Text values are concatenated with "", so a missing name, address or phone shows as null.
		holder.name.setText(map.get("name") + "");
		holder.adress.setText(map.get("adress") + "");
		holder.phone.setText(map.get("phone") + "");
		// 商家图片可能没有，复用的行要清掉上一张
		String img = (String) map.get("img");
		if (!TextUtils.isEmpty(img)) {
			ImageLoader.getInstance().displayImage(img, holder.img);
		} else {
			holder.img.setImageDrawable(null);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView name;
		TextView adress;
		TextView phone;
	}
}
