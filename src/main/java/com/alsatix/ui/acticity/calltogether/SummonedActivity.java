/*
 * Shows a paged grid of posts from a signed HTTP endpoint, with an ad carousel above it. onResume
 * starts a new mList at page 1. When the grid's AutoLoadListener fires, the next page is requested
 * only if the previous response had rows. Each successful response appends its rows to mList and
 * hands the whole list to one shared HelpAdapter, while a failed, rejected or offline request
 * steps page back. Tapping a cell opens SummonedMessageActivity with that post's JSON, and the
 * publish button opens PublishCallTogether.
 */
package com.alsatix.ui.acticity.calltogether;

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

public class SummonedActivity extends BaseActivity {
	Context mContext;

	GridView listView;

	HelpAdapter adapter;
	/**
	 * Rows are maps with the keys name, connect, date, dasahng, collection, pinglun and message,
	 * plus img when an image applies.
	 */
	List<Map<String, Object>> mList;
	private LayoutInflater inflater;
	/**
	 * True when the last successful page had at least one row; it decides whether a scroll asks
	 * for another page.
	 */
	boolean haveshuju = false;
	/**
	 * 1-based page number sent as pageNumbers; it is raised before a load-more request and lowered
	 * again if that request brings no data.
	 */
	int page = 1;
	private LinearLayout llAdvertiseBoard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.summone_layout);
		RequestManager.init(this);
		inflater = LayoutInflater.from(this);
		Initview();
		// The carousel loads once per creation while posts reload in onResume, so returning from a
		// detail or publish screen refreshes the grid without adding a second carousel.
		GetLunbo();

	}

	private void Initview() {

		mContext = this;
		setTitle("召集令");
		llAdvertiseBoard = (LinearLayout) findViewById(R.id.llAdvertiseBoard);
		((TextView) findViewById(R.id.fabu)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.fabu)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, PublishCallTogether.class);
				startActivity(intent);
			}
		});
		listView = (GridView) findViewById(R.id.list);
		GridetviewCannelbg(listView);
		AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {
			@Override
			public void execute(String data) {
				// 加载更多 数据
				if (haveshuju) {
					// The page is advanced before the request, and GetData steps it back when
					// offline, on failure, or on a state other than "0000".
					page++;
					GetData();
				} else {
					showToast("没有数据了");
				}

			}
		};

		AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);
		listView.setOnScrollListener(autoLoadListener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(mContext, SummonedMessageActivity.class);
				// The stored JSONObject is turned into its string form for the detail screen. The row
				// is read from the grid, which still shows the old rows while a resume reloads mList.
				intent.putExtra("message", ((Map<String, Object>) arg0.getItemAtPosition(arg2)).get("message") + "");
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		// The list is rebuilt from page 1 on every resume.
		mList = new ArrayList<Map<String, Object>>();
		page = 1;
		// The request is asynchronous, so rows arrive later through the handler callbacks, after
		// onResume has returned.
		GetData();
		super.onResume();
	}

	private void GetData() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "YOUR_ACCESS_ID");
			map.put("countPerPages", "10");
			map.put("pageNumbers", page + "");
			map.put("typeId", "1");
			map.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
			map.put("sort", "starttime-desc");
			map.put("stateId", "0");
			map.put("userId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
			AsyncHttpClient client = new AsyncHttpClient();
			// The sign is computed from the same map that PJ writes into the query, so any new
			// parameter must be put into map before this line.
			String url = Constant.Publish_Thrid + "&" + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			System.out.println("帮帮忙地址" + url);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {

					Showloading();
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					System.out.println("帮帮忙" + new String(responseBody));
					if (hDialog != null)
						Dissloading();
					try {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						String header = jsonObject.getString("header");
						JSONObject jsonObject2 = new JSONObject(header);
						String code = jsonObject2.getString("state");
						// "0000" in header.state marks success; any other state shows a toast and
						// leaves mList unchanged.
						if (code.equals("0000")) {
							JSONObject jsonObject3 = new JSONObject(jsonObject.getString("data"));
							JSONArray jsonArray = jsonObject3.getJSONArray("resultsList");
							// An empty page turns off further loading. For example, if page 3
							// comes back with no rows, page stays 3 and the next scroll only shows
							// a toast.
							haveshuju = jsonArray.length() != 0;
							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								// The name shown is the post's author.
								map.put("name", jsonArray.getJSONObject(i).getString("nickName"));
								map.put("connect", jsonArray.getJSONObject(i).getString("content"));
								map.put("date", jsonArray.getJSONObject(i).getString("starttime"));
								map.put("dasahng", jsonArray.getJSONObject(i).getString("heartCount"));
								map.put("collection", jsonArray.getJSONObject(i).getString("isHeart"));
								map.put("pinglun", jsonArray.getJSONObject(i).getString("replyCount"));
								// The whole JSONObject is kept so the click handler can pass every
								// field of the post to the detail screen.
								map.put("message", jsonArray.getJSONObject(i));
								JSONArray mArray = ((JSONObject) jsonArray.opt(i)).getJSONArray("imgList");
								for (int j = 0; j < mArray.length(); j++) {
									try {

										// One or two images give the first URL and exactly three
										// give the second; with none or more than three, no img
										// key is set. Each pass of the loop writes the same value.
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
							// The adapter is set once and refreshed over the whole accumulated list
							// on each page, so the grid keeps its scroll position.
							if (adapter == null) {
								adapter = new HelpAdapter(mContext);
								listView.setAdapter(adapter);
							}
							adapter.setList(mList);
							adapter.notifyDataSetChanged();
						} else {
							showToast("没有数据！");
							// Undoes the increment made before this request. The first load made
							// none and stays on page 1.
							if (page > 1) page--;
							if (hDialog != null)
								Dissloading();
						}
					} catch (JSONException e) {
						// A missing field in any row stops parsing there. Rows already added stay
						// in mList, but the adapter is not refreshed for this response and page is
						// not stepped back.
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// On a network or HTTP error the page number is rolled back, so the next
					// scroll asks for the same page again.
					GetFail();
					if (hDialog != null)
						Dissloading();
					if (page > 1) page--;
				}
			});
		} else {
			showToast("当前无网络连接");
			if (page > 1) page--;
		}

	}

	private void GetLunbo() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<String, String>();
			// The ad request has its own fixed typeId and a 5-second timeout, and it is not paged.
			map.put("typeId", "1141857144700000");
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
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Each ad's imgUrlFull is copied into a new object under head_img, which
						// is the form passed to Advertisements.initView.
						JSONArray jsonArray2 = new JSONArray();
						for (int i = 0; i < jsonArray.length(); i++) {

							// An item without imgUrlFull is skipped, so jsonArray2 can be shorter
							// than the source array.
							try {
								JSONObject jsonObject2 = new JSONObject();
								jsonObject2.put("head_img", jsonArray.getJSONObject(i).getString("imgUrlFull"));
								jsonArray2.put(jsonObject2);
							} catch (Exception e) {
							}
						}

						// The test uses the source array, so ads whose items all lack imgUrlFull
						// still add a carousel built from an empty array.
						if (jsonArray.length() != 0)
							llAdvertiseBoard.addView(new Advertisements(mContext, true, inflater, 3000).initView(jsonArray2));

					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);

				}

				// A failed ad request is ignored and the board stays empty.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
			});
		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}
	}

}
