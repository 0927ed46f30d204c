/*
 * Binds comment rows to summondemessage_item: avatar, nickname, comment text and time. Row views
 * are cached in a ViewHolder tag. Each bind rewrites the three TextViews and then either loads the
 * avatar or clears the ImageView.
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
 * 评论列表适配器（各详情页）：头像（可无）、昵称、评论内容、时间
 */
public class SummondeMeaaageAdapter extends MapListAdapter {

	public SummondeMeaaageAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.summondemessage_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.connect = (TextView) convertView.findViewById(R.id.connect);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// The time goes through TimetoData with no digit check, so every row needs a seconds value
		// under "date".
		holder.name.setText(map.get("name") + "");
		holder.connect.setText(map.get("connect") + "");
		// date 为秒（replyTimeStamp / starttimeStamp，或刚发表时的当前秒数）
		holder.date.setText(BaseActivity.TimetoData(map.get("date") + ""));
		// 头像可能没有，复用的行要清掉上一张
		String img = (String) map.get("img");
		// Unlike HelpAdapter, the avatar view stays visible when there is no image: an empty
		// avatar leaves a blank image area rather than collapsing it.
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
		TextView connect;
		TextView date;
	}
}
