/*
 * Lists the merchants of one convenience category, ten at a time. GetData builds a signed request
 * for the current page, appends the parsed rows to mList and sets a new AroundAdapter over the
 * whole list. onScroll records the visible window, and onScrollStateChanged increments page and
 * calls GetData when the footer row is visible after scrolling stops. Tapping a row opens
 * ShopMessage with that merchant's id and name.
 */
package com.alsatix.ui.acticity.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.adapter.AroundAdapter;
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
 * 便民：某一分类下的商家列表
 */
public class BianMingMessageActivity extends BaseActivity {

	ListView listView = null;
	AroundAdapter adapter = null;
	Context mContext = null;
	/**
	 * Grows across pages: each page's rows are appended here and never removed.
	 */
	List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	Button btnMone = null;
	String shopTypeId = "";
	/**
	 * Page number, starting at 1, sent as pageNumbers; it is stepped back when a page comes back
	 * empty.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bianming_layoout);
		Initview();
		GetData();
	}

	private void Initview() {
		mContext = this;
		// id and name come from the caller's intent; shopTypeId filters the request.
		shopTypeId = getIntent().getStringExtra("id");
		setTitle(getIntent().getStringExtra("name"));
		listView = (ListView) findViewById(R.id.list);
		ListviewCannelbg(listView);
		listView.setOnScrollListener(this);
		// The footer from listsetFoot sits after the last data row, and the paging check in
		// onScrollStateChanged relies on that position.
		btnMone = (Button) listsetFoot(listView).findViewById(R.id.btn_mone_date);
		btnMone.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, ShopMessage.class);
				// Values are concatenated with "", so a missing key is sent as the text null
				// instead of throwing.
				intent.putExtra("ship_id", "" + mList.get(position).get("id"));
				intent.putExtra("name", "" + mList.get(position).get("name"));
				startActivity(intent);
			}
		});
	}

	private void GetData() {
		if (NetworkUtil.isOnline(mContext)) {
			// LinkedHashMap keeps insertion order, so PJ and getMd5 both receive the parameters in
			// the order they are put.
			LinkedHashMap<String, String> mmap = new LinkedHashMap<String, String>();
			mmap.put("accessId", "10000001");
			mmap.put("countPerPages", "10");
			mmap.put("pageNumbers", page + "");
			mmap.put("classType", "1");
			mmap.put("shopTypeId", shopTypeId);
			String url = Constant.BianMingMssaase + "&" + ZDevMD5Utils.PJ(mmap) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", mmap);
			System.out.println("便民商家" + url);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					System.out.println(new String(responseBody));
					try {
						JSONObject all = new JSONObject(new String(responseBody));
						JSONArray resultList = new JSONObject(all.getString("data")).getJSONArray("resultsList");
						if (resultList.length() > 0) {
							for (int i = 0; i < resultList.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("name", resultList.getJSONObject(i).getString("shopName"));
								map.put("adress", resultList.getJSONObject(i).getString("shopAddress"));
								map.put("phone", resultList.getJSONObject(i).getString("phone"));
								map.put("id", resultList.getJSONObject(i).getString("shopId"));
								// imgUrlFull is optional: when getString throws for a missing key,
								// the row simply has no img entry, and AroundAdapter clears the
								// image for it.
								try {
									map.put("img", resultList.getJSONObject(i).getString("imgUrlFull"));
								} catch (Exception e) {
								}
								mList.add(map);
							}
							// A fresh adapter over the full mList is set for every page.
							// setSelection then puts the first visible row back on top: with
							// firstVisibleItem 3 and 8 rows visible, visibleLastIndex is 10 and
							// the selection is 10 - 8 + 1 = 3.
							adapter = new AroundAdapter(mContext);
							adapter.setList(mList);
							listView.setAdapter(adapter);
							listView.setSelection(visibleLastIndex - visibleItemCount + 1);
						} else {
							// Undoes the page++ from onScrollStateChanged, so the next scroll to
							// the end asks for the same page again.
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

	private int visibleLastIndex = 0;   //最后的可视项索引
	private int visibleItemCount;       // 当前窗口可见项总数

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter != null) {
			// 加上底部的 loadMoreView 项
			int lastIndex = adapter.getCount();
			// The footer occupies index getCount(). With 10 merchants, stopping the scroll while
			// row 10 is the last visible one loads page 2.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
				page++;
				GetData();
			}
		}
	}
}
