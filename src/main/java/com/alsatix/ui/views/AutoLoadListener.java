/*
 * Calls the callback with an empty string whenever scrolling settles with the list's last row
 * visible.
 */
package com.alsatix.ui.views;

import android.widget.AbsListView;

/**
 * 列表滑到底部时自动加载下一页：停止滚动且最后一行可见时回调 execute。
 */
public class AutoLoadListener implements AbsListView.OnScrollListener {

	/** 滑到底部时的回调，调用方在这里请求下一页 */
	public interface AutoLoadCallBack {
		void execute(String url);
	}

	private AutoLoadCallBack mCallBack;

	public AutoLoadListener(AutoLoadCallBack callBack) {
		this.mCallBack = callBack;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动时，最后一项已显示出来才算到底
		if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			// For example, with 20 rows and a last visible position of 19 it triggers, while an
			// empty list never does. It fires on every such stop, so settling at the bottom again
			// calls execute again.
			mCallBack.execute("");
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
