package com.alsatix.ui.adapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatix.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的发布分类列表适配器：分类图标、分类名
 */
public class MyPublishAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public MyPublishAdapter(Context context) {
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
		ImageLoader.getInstance().displayImage(map.get("img") + "", holder.img);
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView title;
	}
}
