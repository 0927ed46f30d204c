/*
 * Binds each post row Map to the help_layout row: poster, content, time, reward and comment
 * counts, and an optional picture. getView inflates a row and stores its views in a ViewHolder tag
 * only when it is given no recycled row. Each bind then overwrites every field from
 * list.get(position), so nothing from a row's previous item survives.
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
import com.alsatix.ui.acticity.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 帖子列表适配器（帮帮忙、召集令、换一换、叽叽喳喳、投诉建议及“我的”各列表）：
 * 发布人、内容、时间、打赏数、评论数、第一张图（可无）
 */
public class HelpAdapter extends MapListAdapter {

	public HelpAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows come back carrying the ViewHolder set below, so findViewById runs once per
		// row view rather than on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.help_layout, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.connect = (TextView) convertView.findViewById(R.id.connect);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.dasahng = (TextView) convertView.findViewById(R.id.dasahng);
			holder.pinglun = (TextView) convertView.findViewById(R.id.pinglun);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		holder.name.setText(map.get("name") + "");
		holder.connect.setText(map.get("connect") + "");
		// date 有两种：投诉建议传 starttimeStamp（秒），其余传已格式化的 starttime
		String date = map.get("date") + "";
		// Only an all-digit value is treated as a timestamp and passed to TimetoData. For example
		// "12345" is converted, while a preformatted time, or the text "null" from a missing key,
		// is shown as it is.
		if (date.matches("\\d+")) {
			date = BaseActivity.TimetoData(date);
		}
		holder.date.setText(date);
		holder.dasahng.setText("打赏(" + map.get("dasahng") + ")");
		holder.pinglun.setText("评论(" + map.get("pinglun") + ")");
		String img = (String) map.get("img");
		// TextUtils.isEmpty covers both null and "". Visibility is set in both branches because a
		// recycled row may still show the previous item's picture.
		if (!TextUtils.isEmpty(img)) {
			holder.img.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(img, holder.img);
		} else {
			holder.img.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView connect;
		TextView date;
		TextView dasahng;
		TextView pinglun;
		ImageView img;
	}
}
