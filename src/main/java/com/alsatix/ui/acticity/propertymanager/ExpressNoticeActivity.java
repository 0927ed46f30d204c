/*
 * Loads a paged list from the server and shows it, with hook methods a subclass overrides to
 * change the screen. layout() and title() set up the view, url() adds extra parameters and picks
 * the endpoint, row() maps one JSON item to a row map, and rowView() draws it. GetData builds the
 * shared parameters, lets url() add to them and signs them, then appends each returned item to
 * mList and sets a new ExpressAdapter. The scroll callbacks fetch the next page when the footer is
 * reached. Used as is, the class lists uncollected parcels for the saved cell and phone number.
 */
package com.alsatix.ui.acticity.propertymanager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ZDevMD5Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快递通知：本小区、本手机号未取的快递，分页列表（物业缴费沿用这个列表）
 */
public class ExpressNoticeActivity extends BaseActivity {

	ListView listView = null;
	ExpressAdapter adapter = null;
	Context mContext = null;
	/**
	 * Shared by all pages and read directly by ExpressAdapter, so each new adapter shows every row
	 * fetched so far.
	 */
	List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	Button btnMone = null;
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// layout() is called before Initview, so an override cannot rely on fields set there, and
		// the chosen layout must contain R.id.list.
		setContentView(layout());
		Initview();
		GetData();
	}

	protected int layout() {
		return R.layout.expressnotice_layout;
	}

	protected String title() {
		return "快递通知";
	}

	private void Initview() {
		// Set before GetData runs, because url() here and in subclasses reads preferences through
		// mContext.
		mContext = this;
		setTitle(title());
		listView = (ListView) findViewById(R.id.list);
		ListviewCannelbg(listView);
		listView.setOnScrollListener(this);
		btnMone = (Button) listsetFoot(listView).findViewById(R.id.btn_mone_date);
		btnMone.setVisibility(View.GONE);
	}

	/**
	 * 按页取，参数见 url()
	 */
	private void GetData() {
		if (NetworkUtil.isOnline(mContext)) {
			LinkedHashMap<String, String> mmap = new LinkedHashMap<String, String>();
			mmap.put("accessId", "10000001");
			mmap.put("countPerPages", "10");
			mmap.put("pageNumbers", page + "");
			mmap.put("stateId", "0");
			// An unset cell_id is sent as an empty string.
			mmap.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
			String url = url(mmap);
			// url() must run before PJ and getMd5, so the parameters it adds are both sent and
			// included in the sign.
			url = url + "&" + ZDevMD5Utils.PJ(mmap) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_SECRET", mmap);
			System.out.println("列表地址" + url);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					System.out.println("列表信息" + new String(responseBody));
					try {
						JSONObject all = new JSONObject(new String(responseBody));
						JSONArray resultList = new JSONObject(all.getString("data")).getJSONArray("resultsList");
						if (resultList.length() > 0) {
							for (int i = 0; i < resultList.length(); i++) {
								mList.add(row(resultList.getJSONObject(i)));
							}
							adapter = new ExpressAdapter();
							listView.setAdapter(adapter);
							// Puts the first visible row back on top after the adapter is
							// replaced: with first visible 3 and 8 visible, 10 - 8 + 1 = 3.
							listView.setSelection(visibleLastIndex - visibleItemCount + 1);
						} else {
							// Restores the page counter, so a later scroll to the end retries this
							// page number.
							--page;
							showToast("没有数据了");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					GetFail();
				}
			});
		} else {
			showNoNet();
		}
	}

	/**
	 * 与物业管家里的快递角标请求相同（stateId 0：未取），另带本手机号；返回请求地址
	 */
	protected String url(LinkedHashMap<String, String> mmap) {
		// An unset phone is sent as an empty string.
		mmap.put("mobileNo", SharedPreferencesConfig.getStringConfig(mContext, "phone"));
		return Constant.Kuaidi;
	}

	/**
	 * A missing field makes getString throw. GetData catches it and does not rebuild the adapter
	 * for that response.
	 */
	protected Map<String, Object> row(JSONObject o) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", o.getString("title"));
		map.put("connect", o.getString("des"));
		map.put("date", o.getString("starttimeStamp"));
		return map;
	}

	/**
	 * Inflates expressnotice_item only when there is no view to reuse, then overwrites all three
	 * fields so a recycled row shows nothing stale.
	 */
	protected View rowView(Map<String, Object> row, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.expressnotice_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(row.get("title") + "");
		((TextView) convertView.findViewById(R.id.connect)).setText(row.get("connect") + "");
		((TextView) convertView.findViewById(R.id.date)).setText(TimetoData(row.get("date") + ""));
		return convertView;
	}

	/**
	 * Reads the outer mList and hands drawing to rowView, so subclasses change the rows without
	 * writing their own adapter.
	 */
	class ExpressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return rowView(mList.get(position), convertView, parent);
		}
	}

	private int visibleLastIndex = 0;   //最后的可视项索引
	private int visibleItemCount;       // 当前窗口可见项总数

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// adapter stays null until the first non-empty page arrives, so no paging happens before
		// that.
		if (adapter != null) {
			// 加上底部的 loadMoreView 项
			int lastIndex = adapter.getCount();
			// With 10 rows the footer is index 10: when it is the last visible item and scrolling
			// stops, page goes from 1 to 2.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
				page++;
				GetData();
			}
		}
	}
}
