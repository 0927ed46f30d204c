/*
 * Binds publish-category rows to mypublish_item: a category icon loaded through Universal Image
 * Loader, and the category name. Views are cached once per inflated row in a ViewHolder tag.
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
 * 我的发布分类列表适配器：分类图标、分类名
 */
public class MyPublishAdapter extends MapListAdapter {

	public MyPublishAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mypublish_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		holder.title.setText(map.get("title") + "");
		// The icon is requested on every bind, including on recycled rows, so each row shows its
		// current category's image. A missing "img" key becomes the string "null".
		ImageLoader.getInstance().displayImage(map.get("img") + "", holder.img);
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView title;
	}
}
