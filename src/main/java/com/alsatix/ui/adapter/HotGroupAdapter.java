/*
 * Binds hot group-buy rows to hotgroup_item: picture, title, group price, struck-through original
 * price and joined count. Views are looked up once per inflated row and cached in a ViewHolder
 * tag, and each bind overwrites all five fields from the row Map.
 */
package com.alsatix.ui.adapter;

import java.util.Map;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatix.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 热团横向列表适配器：图片、标题、团购价、原价（市场价）、已参团人数
 */
public class HotGroupAdapter extends MapListAdapter {

	public HotGroupAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hotgroup_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.small = (TextView) convertView.findViewById(R.id.small);
			holder.big = (TextView) convertView.findViewById(R.id.big);
			holder.joined = (TextView) convertView.findViewById(R.id.joined);
			// 原价加删除线
			holder.big.setPaintFlags(holder.big.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// The strike-through paint flag is set once at inflation and no bind clears it, so
			// recycled rows keep it without setting it on every bind.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		holder.title.setText(map.get("title") + "");
		// Prices follow the currency sign exactly as stored, with no number formatting; a missing
		// key shows as "￥null".
		holder.small.setText("￥" + map.get("small_price"));
		holder.big.setText("￥" + map.get("big_price"));
		holder.joined.setText("已参团" + map.get("joined") + "人");
		// The picture is requested on every bind, so a recycled row is pointed at the current
		// item's image.
		ImageLoader.getInstance().displayImage(map.get("img") + "", holder.img);
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView title;
		TextView small;
		TextView big;
		TextView joined;
	}
}
