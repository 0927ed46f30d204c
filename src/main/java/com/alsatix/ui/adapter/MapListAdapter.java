/*
 * Base for the Map-row adapters: it holds the LayoutInflater and the row list that subclasses use
 * in getView, and it answers count, item and id from that list.
 */
package com.alsatix.ui.adapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * 列表适配器的共同部分：调用方 setList 传入的行（每行一个 Map），按顺序一行一项
 */
public abstract class MapListAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	/**
	 * Starts empty so that getCount is 0 before setList is called.
	 */
	protected List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public MapListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps in the caller's list reference without copying it. It does not call
	 * notifyDataSetChanged itself, so the view refreshes only once that is called.
	 */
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
}
