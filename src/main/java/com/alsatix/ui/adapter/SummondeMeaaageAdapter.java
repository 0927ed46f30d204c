package com.alsatix.ui.adapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.ui.acticity.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 评论列表适配器（各详情页）：头像（可无）、昵称、评论内容、时间
 */
public class SummondeMeaaageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public SummondeMeaaageAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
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
		holder.name.setText(map.get("name") + "");
		holder.connect.setText(map.get("connect") + "");
		// date 为秒（replyTimeStamp / starttimeStamp，或刚发表时的当前秒数）
		holder.date.setText(BaseActivity.TimetoData(map.get("date") + ""));
		// 头像可能没有，复用的行要清掉上一张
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
		TextView connect;
		TextView date;
	}
}
