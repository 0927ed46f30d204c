/*
 * Binds neighbourhood post rows to linli_item: category name, poster, content, time, reward and
 * comment counts, and an optional picture. Unlike the other post adapters, it reads poster name
 * and time from the JSONObject stored under "message", while the remaining fields come straight
 * from the row Map. Views are cached per inflated row in a ViewHolder tag, and every field is
 * rewritten on each bind.
 */
package com.alsatix.ui.adapter;

import java.util.Map;

import org.json.JSONObject;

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
 * 邻里（全部帖子、我的收藏）宫格适配器：分类名、发布人、内容、时间、打赏数、评论数、第一张图（可无）
 * 发布人和时间取自行里的 message（整条帖子的 JSONObject）
 */
public class LinliAdapter extends MapListAdapter {

	public LinliAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.linli_item, parent, false);
			holder = new ViewHolder();
			holder.typename = (TextView) convertView.findViewById(R.id.typename);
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
		// name 为帖子分类名（typeName）
		holder.typename.setText(map.get("name") + "");
		// Every row needs a JSONObject under "message". optString then returns "" for an absent
		// key instead of throwing.
		JSONObject message = (JSONObject) map.get("message");
		holder.name.setText(message.optString("nickName"));
		String date = message.optString("starttimeStamp");
		// An absent starttimeStamp gives "", which fails the digit test and leaves the time blank;
		// digits such as "12345" go through TimetoData.
		if (date.matches("\\d+")) {
			date = BaseActivity.TimetoData(date);
		}
		holder.date.setText(date);
		holder.connect.setText(map.get("connect") + "");
		holder.dasahng.setText("打赏(" + map.get("dasahng") + ")");
		holder.pinglun.setText("评论(" + map.get("pinglun") + ")");
		String img = (String) map.get("img");
		// Picture visibility is set in both branches so that a recycled row never keeps the
		// previous post's picture.
		if (!TextUtils.isEmpty(img)) {
			holder.img.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(img, holder.img);
		} else {
			holder.img.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView typename;
		TextView name;
		TextView connect;
		TextView date;
		TextView dasahng;
		TextView pinglun;
		ImageView img;
	}
}
