/*
 * Shows a paged grid of posts requested with typeId 2 from the same signed endpoint as
 * SummonedActivity, with an ad carousel loaded once in onCreate. Each onResume starts over with a
 * new mList at page 1. AutoLoadListener then asks for the next page only while the previous
 * response was not empty. Every successful page is appended to mList and the single HelpAdapter is
 * refreshed over the whole list. Failures, rejected states and a lost connection roll page back.
 * Taps open ChangeMessageActivity with the post's JSON, and the FaBu button opens
 * PublishChangeActivity.
 */
package com.alsatix.ui.acticity.change;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.adapter.HelpAdapter;
import com.alsatix.ui.views.Advertisements;
import com.alsatix.ui.views.AutoLoadListener;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ToastManager;
import com.alsatix.utils.ZDevMD5Utils;
import com.example.adrotatorcomponent.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeActivity extends BaseActivity {
	Context mContext;
	GridView listView;
	HelpAdapter adapter;
	/**
	 * Publish button, made visible and wired to PublishChangeActivity in Initview.
	 */
	TextView FaBu;
	/**
	 * Replaced on each resume; GetData appends to whichever list is current when its response
	 * arrives.
	 */
	List<Map<String, Object>> mList;
	private LayoutInflater inflater;
	private LinearLayout llAdvertiseBoard;
	/**
	 * Page number sent as pageNumbers, starting at 1.
	 */
	int page = 1;
	/**
	 * Set by the last successful response and false once a page comes back empty, which stops
	 * load-more requests.
	 */
	boolean haveshuju = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_layout);
		RequestManager.init(this);
		inflater = LayoutInflater.from(this);
		Initview();
		GetLunbo();

	}

	@Override
	protected void onResume() {
		// The list is rebuilt from page 1 on every resume.
		mList = new ArrayList<Map<String, Object>>();
		page = 1;
		// Runs before super.onResume, and its rows come back asynchronously.
		GetData();
		super.onResume();
	}

	private void GetData() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "YOUR_ACCESS_ID");
			map.put("countPerPages", 10 + "");
			map.put("pageNumbers", page + "");
			// Only typeId differs from SummonedActivity's request; the rest asks for 10 posts per
			// page, newest start time first.
			map.put("typeId", "2");
			map.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
			map.put("sort", "starttime-desc");
			map.put("stateId", 0 + "");
			map.put("userId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
			AsyncHttpClient client = new AsyncHttpClient();
			// The sign is computed over the same map that PJ serialises, so new parameters belong
			// in map before this line.
			String url = Constant.Publish_Thrid + "&" + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			System.out.println("换一换地址" + url);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					Showloading();
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					System.out.println("帮帮忙" + new String(responseBody));
					// The dialog is closed before parsing, so it is gone even when the body is not
					// valid JSON.
					if (hDialog != null)
						Dissloading();
					try {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						String header = jsonObject.getString("header");
						JSONObject jsonObject2 = new JSONObject(header);
						String code = jsonObject2.getString("state");
						if (code.equals("0000")) {
							JSONObject jsonObject3 = new JSONObject(jsonObject.getString("data"));
							JSONArray jsonArray = jsonObject3.getJSONArray("resultsList");
							// For example, if page 4 returns no rows, page stays 4 and the next
							// scroll only shows a toast without sending a request.
							haveshuju = jsonArray.length() != 0;
							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								// The name is the post's author.
								map.put("name", jsonArray.getJSONObject(i).getString("nickName"));
								map.put("connect", jsonArray.getJSONObject(i).getString("content"));
								map.put("date", jsonArray.getJSONObject(i).getString("starttime"));
								map.put("dasahng", jsonArray.getJSONObject(i).getString("heartCount"));
								// The full post object is stored for the click handler, which
								// passes it on as text.
								map.put("message", jsonArray.getJSONObject(i));
								map.put("collection", jsonArray.getJSONObject(i).getString("isHeart"));
								map.put("pinglun", jsonArray.getJSONObject(i).getString("replyCount"));
								JSONArray mArray = ((JSONObject) jsonArray.opt(i)).getJSONArray("imgList");
								for (int j = 0; j < mArray.length(); j++) {
									try {
										// One or two images give the first URL and exactly three
										// give the second; any other count leaves img unset. Each
										// pass of the loop writes the same value.
										if (mArray.length() == 1 || mArray.length() == 2) {
											map.put("img", mArray.getJSONObject(0).getString("imgUrlFull"));
										}
										if (mArray.length() == 3) {
											map.put("img", mArray.getJSONObject(1).getString("imgUrlFull"));
										}

									} catch (Exception e) {
									}

								}
								mList.add(map);
							}
							// The adapter is set once and refreshed over the full accumulated list
							// after each page, so the grid keeps its scroll position.
							if (adapter == null) {
								adapter = new HelpAdapter(mContext);
								listView.setAdapter(adapter);
							}
							adapter.setList(mList);
							adapter.notifyDataSetChanged();
						} else {
							showToast("没有数据！");
							// Undoes the increment made before this request (the first load made
							// none). Unlike the failure path, the dialog was already closed above.
							if (page > 1) page--;
						}
					} catch (JSONException e) {
						// A missing field in any row ends parsing: earlier rows stay in mList, but
						// the adapter is not refreshed and page keeps its value.
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					GetFail();
					if (hDialog != null)
						Dissloading();
					// The page number is rolled back, so the next scroll retries the same page.
					if (page > 1) page--;
				}
			});
		} else {
			showToast("当前无网络连接");
			// When offline no request is sent, and an increment made by a scroll is undone at
			// once.
			if (page > 1) page--;
		}

	}

	private void Initview() {

		mContext = this;
		setTitle("换一换");
		llAdvertiseBoard = (LinearLayout) findViewById(R.id.llAdvertiseBoard);
		FaBu = (TextView) findViewById(R.id.fabu);
		FaBu.setVisibility(View.VISIBLE);
		listView = (GridView) findViewById(R.id.list);
		GridetviewCannelbg(listView);
		AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {
			@Override
			public void execute(String data) {
				// 加载更多 数据
				if (haveshuju) {
					// Advanced before the request; GetData undoes it if the request fails, is
					// rejected or cannot be sent.
					page++;
					GetData();
				} else {
					showToast("没有数据了");
				}

			}
		};

		AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);
		listView.setOnScrollListener(autoLoadListener);
		FaBu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, PublishChangeActivity.class);
				startActivity(intent);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(mContext, ChangeMessageActivity.class);
				// The stored JSONObject is passed on as its string form. The row is read from the grid,
				// which still shows the old rows while a resume reloads mList.
				intent.putExtra("message", ((Map<String, Object>) arg0.getItemAtPosition(arg2)).get("message") + "");
				startActivity(intent);
			}
		});
	}

	private void GetLunbo() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<String, String>();
			// Ads are fetched with their own typeId and a 5-second timeout, separately from the
			// paged posts.
			map.put("typeId", "1141857157067500");
			map.put("accessId", "YOUR_ACCESS_ID");
			map.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
			map.put("timeCon", "1");
			AsyncHttpClient client = new AsyncHttpClient();
			String URL = Constant.Guanggao + "&" + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			client.setTimeout(5000);
			System.out.println("广告" + URL);
			client.post(URL, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {

					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					System.out.println(new String(responseBody));

					try {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						// This inner catch swallows a missing data array or a failure while adding
						// the view, so only a body that is not JSON reaches the outer catch and is
						// printed.
						try {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							JSONArray jsonArray2 = new JSONArray();
							for (int i = 0; i < jsonArray.length(); i++) {
								try {
									JSONObject jsonObject2 = new JSONObject();
									jsonObject2.put("head_img", jsonArray.getJSONObject(i).getString("imgUrlFull"));
									jsonArray2.put(jsonObject2);
								} catch (Exception e) {
								}
							}
							// The test uses the source array, so a data array whose items all lack
							// imgUrlFull still adds a carousel with an empty list.
							if (jsonArray.length() != 0)
								llAdvertiseBoard.addView(new Advertisements(mContext, true, inflater, 3000).initView(jsonArray2));
						} catch (Exception e) {
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);

				}

				// A failed ad request is ignored and leaves the board empty.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
			});
		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}
	}
}
