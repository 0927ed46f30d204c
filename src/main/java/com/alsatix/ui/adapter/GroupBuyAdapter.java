/*
 * Binds group-buy maps to rows with image, title, description, price and participant count. A type
 * label appears only for the values 0 and 1. Rows are reused through a ViewHolder tag, so every
 * field is reset on each bind.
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
 * 团购列表适配器（已结束的团、我的团购）：图片、标题、描述、价格、参团人数、团类型
 */
public class GroupBuyAdapter extends MapListAdapter {

	public GroupBuyAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.groupbuy_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.miaoshu = (TextView) convertView.findViewById(R.id.miaoshu);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.peopel_num = (TextView) convertView.findViewById(R.id.peopel_num);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		holder.name.setText(map.get("name") + "");
		holder.miaoshu.setText(map.get("miaoshu") + "");
		holder.money.setText("￥" + map.get("money"));
		// A count of 12 shows as 已参团12人; a missing people_num puts null in the middle.
		holder.peopel_num.setText("已参团" + map.get("people_num") + "人");
		ImageLoader.getInstance().displayImage(map.get("img") + "", holder.img);
		// type 只有我的团购传入：0为开团1为热团
		if ("0".equals(map.get("type"))) {
			holder.type.setVisibility(View.VISIBLE);
			holder.type.setText("开团");
		} else if ("1".equals(map.get("type"))) {
			holder.type.setVisibility(View.VISIBLE);
			holder.type.setText("热团");
		} else {
			// Hiding in this branch is needed for reused rows that last showed a label.
			holder.type.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView name;
		TextView miaoshu;
		TextView money;
		TextView peopel_num;
		TextView type;
	}
}
