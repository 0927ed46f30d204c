/*
 * Supplies ViewPager pages from a Fragment list: page i is list.get(i) and the page count is the
 * list size. The list is stored by reference, not copied, so later changes the caller makes to it
 * show through here.
 */
package com.alsatix.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 主界面 ViewPager 的页面适配器，页面即传入的 Fragment 列表，顺序不变
 */
public class IndexFregentAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> list;

	public IndexFregentAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
