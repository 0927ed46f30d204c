/*
 * Lists the member's posts of one category in a grid and lets them publish a new one or open one
 * in detail. onResume resets mList, page and haveshuju and calls GetData, which posts a signed
 * request for ten rows per page. A successful page is appended to mList, and a fresh HelpAdapter
 * is bound with everything loaded so far. AutoLoadListener's callback asks for the next page until
 * a page returns empty, and failures roll the page counter back. GetLunbo fetches banner images
 * and adds a rotating banner view to llAdvertiseBoard when any are returned.
 */
package com.alsatix.ui.acticity.personcenter;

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
import com.alsatix.ui.acticity.jijizhazha.JiZhaMessageActivity;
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

public class MyJzActivity extends BaseActivity {
	Context mContext;
	GridView listView;
	/**
	 * Created in onResume rather than here, so it is null until the first resume and replaced on
	 * every later one.
	 */
	List<Map<String, Object>> mList;
	HelpAdapter adapter;
	private LayoutInflater inflater;
	private LinearLayout llAdvertiseBoard;
	
	int page = 1;
	/**
	 * True once a page comes back with no rows; it blocks further auto-loads until onResume clears
	 * it.
	 */
	boolean haveshuju = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myjizha_activity);
		// RequestManager.init is called with this activity before any view setup.
		RequestManager.init(this);
		  
        inflater = LayoutInflater.from(this);
		Inintview();
	}

	private void Inintview() {
		mContext = this;
		llAdvertiseBoard = (LinearLayout)
				findViewById(R.id.llAdvertiseBoard);
		((TextView) findViewById(R.id.title_txt)).setText("叽叽喳喳");
		
		((TextView) findViewById(R.id.fabu)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the publishing screen with the "publish" extra set to "jijizhazha".
				Intent intent=new Intent(mContext,PublishTwoActivity.class);
				intent.putExtra("publish", "jijizhazha");
				startActivity(intent);
				
			}
		});

		listView = (GridView) findViewById(R.id.list);
		GridetviewCannelbg(listView);
		AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {
			@Override
			public void execute(String str) {
				// haveshuju is set once an empty page came back
				if (!haveshuju) {
					page++;
					GetData();
				} else {
					showToast("没有数据了");
				}
			}
		};
		AutoLoadListener listener = new AutoLoadListener(callBack);
		listView.setOnScrollListener(listener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(mContext, JiZhaMessageActivity.class);
				// A row's "message" value is the whole JSONObject from the response, so the detail
				// screen receives its JSON text.
				it.putExtra("message", ((Map<String, Object>) parent.getItemAtPosition(position)).get("message")+"");
				startActivity(it);
			}
		});

	}

	@Override
	protected void onResume() {
		// Every resume starts a new list and reloads from the first page, so returning from
		// publishing or from the detail screen shows fresh data.
		mList = new ArrayList<Map<String, Object>>();
		page = 1;
		haveshuju = false;
		GetData();
		super.onResume();
	}

	private void GetData() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<String, String>();
			// userId and regUserId both carry the stored member id; typeId, stateId and the
			// starttime-desc sort are fixed for this screen.
			map.put("accessId", Constant.AccessId);
			map.put("countPerPages", "10");
			map.put("pageNumbers", page + "");
			map.put("typeId", "3");
			map.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
			map.put("sort", "starttime-desc");
			map.put("stateId", "0");
			map.put("userId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
			map.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
			AsyncHttpClient client = new AsyncHttpClient();
			String pinjie = Constant.Publish_Thrid + "&" + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			System.out.println("帮帮忙地址" + pinjie);
			client.post(pinjie, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					Showloading();
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					
					if (hDialog != null) {
						Dissloading();
					}
					System.out.println("帮帮忙" + new String(responseBody));
					try {
						JSONObject o = new JSONObject(new String(responseBody));
						String isSuccess = o.getString("header");
						JSONObject in = new JSONObject(isSuccess);
						// Only a header state of "0000" counts as success; any other state shows a
						// toast and steps page back, never below 1.
						if (in.getString("state").equals("0000")) {
							JSONObject o1 = new JSONObject(o.getString("data"));
							JSONArray array = o1.getJSONArray("resultsList");
							if (array.length() == 0) {
								haveshuju = true;
							}
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								// The author name comes from the signed-in user's stored name for
								// every row, not from the response.
								map.put("name", SharedPreferencesConfig.getStringConfig(mContext, "user_name"));
								map.put("connect", array.getJSONObject(i).getString("content"));
								map.put("date", array.getJSONObject(i).getString("starttime"));
								map.put("dasahng", array.getJSONObject(i).getString("heartCount"));
								map.put("collection", array.getJSONObject(i).getString("isHeart"));
								// Stores the raw row object for the item click handler, which
								// passes it on as text.
								map.put("message", array.getJSONObject(i));
								map.put("pinglun", array.getJSONObject(i).getString("replyCount"));
								// A row without an "imgList" array throws a JSONException that is
								// caught by the outer handler, which stops parsing that page
								// before the adapter is rebound.
								JSONArray array2 = ((JSONObject) array.opt(i)).getJSONArray("imgList");
								// Picks one cover image by list size: with 1 or 2 images the
								// first, with 3 the second (index 1), and with 0 or more than 3 no
								// "img" key is set. The loop repeats the same put for each image,
								// so the result equals a single pass, and errors on a row's images
								// are ignored.
								for (int j = 0; j < array2.length(); j++) {
									try {
										if (array2.length() == 1 || array2.length() == 2) {
											map.put("img", array2.getJSONObject(0).getString("imgUrlFull"));
										}
										if (array2.length() == 3) {
											map.put("img", array2.getJSONObject(1).getString("imgUrlFull"));
										}
									} catch (Exception e) {
									}
								}
								mList.add(map);
							}
							// Binding with the full mList shows all pages loaded since the last
							// resume.
							adapter = new HelpAdapter(mContext);
							adapter.setList(mList);
							listView.setAdapter(adapter);

						} else {
							showToast("没有数据！");
							if (page > 1) page--;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					GetFail();
					if (hDialog != null) {
						Dissloading();
					}
					// A failed request for page 3 leaves page at 2, so the next auto-load asks for
					// page 3 again; page 1 is never decremented.
					if (page > 1) page--;
				}
			});

		} else {
			showToast("当前无网络连接");

		}
	}
	//获取轮播
		private void GetLunbo() {
			if (NetworkUtil.isOnline(mContext)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("typeId", "1141895702711700");
				map.put("accessId", "10000001");
				map.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
				map.put("timeCon", 1 + "");
				AsyncHttpClient client = new AsyncHttpClient();
				String pinjie = Constant.Guanggao + "&" + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
				client.setTimeout(5000);
				System.out.println("广告" + pinjie);
				client.post(pinjie, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						System.out.println(new String(responseBody));
						try {
							JSONObject o1 = new JSONObject(new String(responseBody));
							JSONArray array = o1.getJSONArray("data");

							JSONArray broad_cast = new JSONArray();
							// 将需要用到的图片地址抽取出来，放到一个jsonarray中。
							for (int i = 0; i < array.length(); i++) {
								try {
									JSONObject st = new JSONObject();
									st.put("head_img", array.getJSONObject(i).getString("imgUrlFull"));
									broad_cast.put(st);

								} catch (Exception e) {
								}
							}
							// 添加轮播图
							if (array.length() != 0) {
								Advertisements ad = new Advertisements(mContext, true, inflater, 3000);
								View view = ad.initView(broad_cast);
								llAdvertiseBoard.addView(view);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, responseBody);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					}
				});

			} else {
				ToastManager.getInstance(mContext).showToast("无网络连接");
			}
		}
}
