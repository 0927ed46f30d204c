/*
 * Shows a neighbourhood screen with menu tiles that open posting screens, above a grid of topics
 * fetched from the server one page at a time. onResume resets the page number, the end-of-data
 * flag and mList, then calls GetData. GetData posts a signed request, and its onSuccess turns each
 * topic into a map row, appends it to mList and hands mList to a single LinliAdapter. Scrolling
 * through AutoLoadListener raises currentPage and fetches again, and each failure path lowers it
 * back. Tapping a grid row opens a detail screen chosen by the row's type name and passes the
 * topic's JSON text.
 */
package com.alsatix.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.calltogether.SummonedActivity;
import com.alsatix.ui.acticity.calltogether.SummonedMessageActivity;
import com.alsatix.ui.acticity.change.ChangeActivity;
import com.alsatix.ui.acticity.change.ChangeMessageActivity;
import com.alsatix.ui.acticity.help.HelpActivity;
import com.alsatix.ui.acticity.help.HelpMesssageActivity;
import com.alsatix.ui.acticity.jijizhazha.JiZhaActivity;
import com.alsatix.ui.acticity.jijizhazha.JiZhaMessageActivity;
import com.alsatix.ui.acticity.suggest.SuggestActivity;
import com.alsatix.ui.acticity.suggest.SuggestMessageActivity;
import com.alsatix.ui.adapter.LinliAdapter;
import com.alsatix.ui.views.AutoLoadListener;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ToastManager;
import com.alsatix.utils.ZDevMD5Utils;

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

public class NeighborhoodFragment extends Fragment {
	View view;
	Context mContext;
	LinearLayout help, call_together, change, jijizhazha, suggest, more;
	GridView gridView;
	/**
	 * Holds rows from all loaded pages, each with keys name, connect, dasahng, pinglun, message,
	 * id and, for topics with one to three images, img.
	 */
	List<Map<String, Object>> mList;
	LinliAdapter adapter;
	/**
	 * Page of the latest request. It is raised before a load-more fetch and lowered when that
	 * fetch fails or comes back empty, so it rests on the last page that had rows.
	 */
	private int currentPage = 1;
	/**
	 * Cleared by an empty page; while false the scroll callback only shows a toast and fetches
	 * nothing, until onResume sets it again.
	 */
	boolean haveshuju = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.neighborhoodfragment, null);
		// Initview must run first: it sets mContext and the views that Addlisten and the grid
		// listener below use.
		Initview();
		Addlisten();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The server's typeName decides which detail screen opens; a name matching none of
				// these five makes the tap do nothing. The row is read from the grid, which still
				// shows the old rows while a resume reloads mList.
				Map<String, Object> row = (Map<String, Object>) arg0.getItemAtPosition(arg2);
				if (row.get("name").equals("叽叽喳喳")) {
					Intent intent = new Intent(mContext, JiZhaMessageActivity.class);
					// row.get("message") holds the topic's JSONObject; appending "" turns it into
					// its JSON text for the extra. Each of the five names is different, so at most
					// one screen opens.
					intent.putExtra("message", row.get("message") + "");
					mContext.startActivity(intent);
				}
				if (row.get("name").equals("投诉建议")) {
					Intent intent = new Intent(mContext, SuggestMessageActivity.class);
					intent.putExtra("message", row.get("message") + "");
					mContext.startActivity(intent);
				}
				if (row.get("name").equals("帮帮忙")) {
					Intent intent = new Intent(mContext, HelpMesssageActivity.class);
					intent.putExtra("message", row.get("message") + "");
					mContext.startActivity(intent);
				}
				if (row.get("name").equals("召集令")) {
					Intent intent = new Intent(mContext, SummonedMessageActivity.class);
					intent.putExtra("message", row.get("message") + "");
					mContext.startActivity(intent);
				}
				if (row.get("name").equals("换一换")) {
					Intent intent = new Intent(mContext, ChangeMessageActivity.class);
					intent.putExtra("message", row.get("message") + "");
					mContext.startActivity(intent);
				}

			}
		});
		return view;
	}

	/**
	 * Fetches page currentPage (10 topics, newest start time first) for the cell and member ids
	 * kept in shared preferences, and appends its rows to mList. Callers set currentPage
	 * beforehand. With no network it shows a toast and lowers the page, just as onFailure does.
	 */
	private void GetData() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<>();
			map.put("accessId", "YOUR_ACCESS_ID");// api授权ID或帐号令牌
			map.put("countPerPages", "10");// 每页条数
			map.put("pageNumbers", currentPage + "");// 第几页
			map.put("sort", "starttime-desc");// 话题排序方式
			map.put("stateId", "0");// 话题状态
			map.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
			map.put("userId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
			AsyncHttpClient client = new AsyncHttpClient();
			// The URL joins Constant.Publish_Thrid, the PJ output for the map and a sign parameter
			// that ZDevMD5Utils.getMd5 computes from a key and that same map.
			String URL = Constant.Publish_Thrid + "&" + ZDevMD5Utils.PJ(map) + "&sign="
					+ ZDevMD5Utils.getMd5("YOUR_SIGN_SECRET", map);
			System.out.println("邻里地址" + URL);
			client.post(URL, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					System.out.println("邻里"+new String(responseBody));
					try {
						JSONObject object = new JSONObject(new String(responseBody));
						String header = object.getString("header");
						// Only state "0000" is handled; any other state leaves the list unchanged
						// and steps back the page raised before the request.
						if (new JSONObject(header).getString("state").equals("0000")) {
							JSONObject object2 = new JSONObject(object.getString("data"));
							JSONArray jsonArray = object2.getJSONArray("resultsList");
							// An empty page marks the end. For example, a scroll raises
							// currentPage from 2 to 3, page 3 has no topics, so the page drops
							// back to 2 and later scrolls only show a toast.
							if (jsonArray.length() == 0) {
								currentPage = currentPage - 1;
								haveshuju = false;
								ToastManager.getInstance(mContext).showToast("没有数据了");
							}

							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, Object> map2 = new HashMap<String, Object>();
								map2.put("name", jsonArray.getJSONObject(i).getString("typeName"));
								map2.put("connect", jsonArray.getJSONObject(i).getString("content"));
								map2.put("dasahng", jsonArray.getJSONObject(i).getString("heartCount"));
								map2.put("pinglun", jsonArray.getJSONObject(i).getString("replyCount"));
								map2.put("message", jsonArray.getJSONObject(i));
								map2.put("id", jsonArray.getJSONObject(i).getString("topicId"));
								// A topic missing imgList or any of the string fields above throws
								// JSONException. That stops parsing at the outer catch: rows
								// already added stay in mList, but the adapter is not refreshed.
								JSONArray jsonArray2 = ((JSONObject) jsonArray.opt(i)).getJSONArray("imgList");
								for (int j = 0; j < jsonArray2.length(); j++) {
									try {
										// With one or two images the first one is used, and with
										// three the second; a topic with 0 or 4 or more images
										// gets no img key.
										if (jsonArray2.length() == 1 || jsonArray2.length() == 2) {
											JSONObject jsonObject2 = jsonArray2.getJSONObject(0);
											map2.put("img", jsonObject2.getString("imgUrlFull"));

										}
										if (jsonArray2.length() == 3) {
											JSONObject jsonObject2 = jsonArray2.getJSONObject(1);
											map2.put("img", jsonObject2.getString("imgUrlFull"));

										}
									} catch (Exception e) {

									}
								}
								mList.add(map2);
							}
							// The adapter is set once and refreshed over the growing mList, so the
							// grid keeps its scroll position.
							if (adapter == null) {
								adapter = new LinliAdapter(mContext);
								gridView.setAdapter(adapter);
							}
							adapter.setList(mList);
							adapter.notifyDataSetChanged();
						} else if (currentPage > 1) {
							currentPage = currentPage - 1;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Undoes the increment made before the request so the same page is asked for
					// next time. onResume calls with page 1 without incrementing, which stays.
					if (currentPage > 1) currentPage = currentPage - 1;
				}

			});
		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
			if (currentPage > 1) currentPage = currentPage - 1;
		}
	}

	/**
	 * Takes mContext from the hosting activity, finds the menu tiles and the grid, and installs
	 * the load-more scroll listener on the grid.
	 */
	private void Initview() {
		mContext = getActivity();
		help = (LinearLayout) view.findViewById(R.id.help);
		call_together = (LinearLayout) view.findViewById(R.id.call_together);
		change = (LinearLayout) view.findViewById(R.id.change);
		jijizhazha = (LinearLayout) view.findViewById(R.id.jijizhazha);
		suggest = (LinearLayout) view.findViewById(R.id.suggest);
		more = (LinearLayout) view.findViewById(R.id.more);
		gridView = (GridView) view.findViewById(R.id.list);
		AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {

			@Override
			public void execute(String s) {
				// Each load-more raises the page first (for example 1 to 2) and relies on
				// GetData's failure and empty-page paths to undo it.
				if (haveshuju == true) {
					currentPage = currentPage + 1;
					GetData();
				} else {
					ToastManager.getInstance(mContext).showToast("没有数据了");
				}
			}
		};
		AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);
		gridView.setOnScrollListener(autoLoadListener);
	}

	/**
	 * All six tiles share MenuClickListener, which dispatches on view id; more has no case there,
	 * so tapping it starts nothing.
	 */
	private void Addlisten() {
		help.setOnClickListener(new MenuClickListener());
		call_together.setOnClickListener(new MenuClickListener());
		change.setOnClickListener(new MenuClickListener());
		jijizhazha.setOnClickListener(new MenuClickListener());
		suggest.setOnClickListener(new MenuClickListener());
		more.setOnClickListener(new MenuClickListener());
	}

	class MenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.help:
				Intent intent = new Intent(mContext, HelpActivity.class);
				startActivity(intent);
				break;
			case R.id.call_together:
				Intent intent2 = new Intent(mContext, SummonedActivity.class);
				startActivity(intent2);
				break;
			case R.id.change:
				Intent intent3 = new Intent(mContext, ChangeActivity.class);
				startActivity(intent3);
				break;
			case R.id.jijizhazha:
				Intent intent4 = new Intent(mContext, JiZhaActivity.class);
				startActivity(intent4);
				break;
			case R.id.suggest:
				Intent intent5 = new Intent(mContext, SuggestActivity.class);
				startActivity(intent5);
				break;
			}
		}
	}

	@Override
	public void onResume() {
		// The list is rebuilt from page 1 on every resume.
		mList = new ArrayList<Map<String, Object>>();
		currentPage = 1;
		haveshuju = true;
		// The adapter keeps showing the previous list until the first page's onSuccess passes it
		// this new one, so a failed reload leaves the old rows on screen.
		GetData();
		super.onResume();
	}
}
