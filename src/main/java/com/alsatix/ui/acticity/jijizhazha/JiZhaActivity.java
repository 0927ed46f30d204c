/*
 * Shows a paged grid of posts fetched from a signed HTTP endpoint, with a rotating advertisement
 * board above it that is requested once on creation. onResume resets the list and the page to 1
 * and calls GetData. Later pages come from the scroll callback, which increments page and calls
 * GetData again while the previous response had items. GetData appends each parsed post as a map
 * to mList and hands the whole list to a single HelpAdapter, rolling page back on failure. Tapping
 * a cell opens the detail screen with that post's JSON, and the publish button opens the publish
 * screen.
 */
package com.alsatix.ui.acticity.jijizhazha;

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
import com.alsatix.ui.acticity.personcenter.PublishTwoActivity;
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

public class JiZhaActivity extends BaseActivity{
	Context mContext;
	GridView listView;
	List<Map<String,Object>> mList;
	/**
	 * One-based page number sent as pageNumbers; only the scroll callback raises it and only the
	 * error paths in GetData lower it.
	 */
	int page=1;
	HelpAdapter adapter;
	/**
	 * Whether the last parsed page had any items, which gates requests for the next page.
	 */
	boolean haveshuju=false;
	
	private LayoutInflater inflater;
	private LinearLayout llAdvertiseBoard;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jijizhazha_layout);
		RequestManager.init(this);
		inflater = LayoutInflater.from(this);
		Inintview();
		GetLunbo();
	}
	private void Inintview() {
		mContext=this;
		llAdvertiseBoard = (LinearLayout)findViewById(R.id.llAdvertiseBoard);
		((TextView)findViewById(R.id.title_txt)).setText("叽叽喳喳");
		((TextView)findViewById(R.id.fabu)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.fabu)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, PublishTwoActivity.class);
				intent.putExtra("publish", "jijizhazha");
				startActivity(intent);
			}
		});
		listView=(GridView)findViewById(R.id.list);
		GridetviewCannelbg(listView);
		AutoLoadListener.AutoLoadCallBack callBack=new AutoLoadListener.AutoLoadCallBack() {
			@Override
			public void execute(String apiName) {
				// haveshuju starts false and only a parsed response sets it, so reaching the end
				// of the grid before the first page arrives shows the no-more-data toast instead
				// of sending a request.
				if (haveshuju) {
					page++;
				GetData();
				}else {
					showToast("没有数据了");
				}
			}
		};
		AutoLoadListener autoLoadListener=new AutoLoadListener(callBack);
		listView.setOnScrollListener(
				autoLoadListener
						);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Item clicks read the row the grid shows (after a resume mList is already the new,
			// still empty list); the whole raw post JSON is passed on as a string.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(mContext, JiZhaMessageActivity.class);
				intent.putExtra("message", ((Map<String,Object>) parent.getItemAtPosition(position)).get("message")+"");
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onResume() {
		// The list is reset on every resume, so returning from the publish screen reloads it from
		// page 1.
		mList=new ArrayList<Map<String,Object>>();
		page=1;
		GetData();
		super.onResume();
	}
	private void GetData() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map=new HashMap<String, String>();
			map.put("accessId", Constant.AccessId);
			// Asks for 10 posts per page. typeId, stateId and sort are fixed, while cellId and
			// userId come from stored preferences and can be empty or null if never saved.
			map.put("countPerPages", 10+"");
			map.put("pageNumbers", page+"");
			map.put("typeId", 3+"");
			map.put("cellId",SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
			map.put("sort", "starttime-desc");
			map.put("stateId", 0+"");
			map.put("userId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
			AsyncHttpClient client=new AsyncHttpClient();
			// The URL is the endpoint, then the parameters joined by ZDevMD5Utils.PJ, then a sign
			// value that getMd5 computes from a key and the same map, so any parameter added to
			// map goes into both.
			String url=Constant.Publish_Thrid+"&"+
					ZDevMD5Utils.PJ(map)+
					"&sign="+ZDevMD5Utils.getMd5("SIGN_KEY_PLACEHOLDER", map);
			System.out.println("帮帮忙地址"+url);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// The loading dialog opened here is closed in both onSuccess and onFailure
					// when the base class's hDialog is set.
					Showloading();
					super.onStart();
				}
				@Override
				public void onSuccess(int statusCode, Header[] head, byte[] responseBody) {
					if (hDialog!=null) {
						Dissloading();
					}
					System.out.println("帮帮忙"+new String(responseBody));
					try {
						// The body must look like {header:{state}, data:{resultsList:[...]}}, with
						// header and data read as strings and parsed again. A missing key throws
						// JSONException, which is only printed: the list is not refreshed and page
						// is not rolled back.
						JSONObject jsonObject=new JSONObject(new String(responseBody));
						String heaser=jsonObject.getString("header");
						JSONObject head1=new JSONObject(heaser);
						if (head1.getString("state").equals("0000")) {
							JSONObject data=new JSONObject(jsonObject.getString("data"));
							JSONArray jsonArray=data.getJSONArray("resultsList");
							// more pages are only requested while the last page returned items
							haveshuju=jsonArray.length()!=0;
							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, Object> member=new HashMap<String, Object>();
								// Every row gets the post author's name from the post JSON.
								member.put("name", jsonArray.getJSONObject(i).getString("nickName"));
								member.put("connect", jsonArray.getJSONObject(i).getString("content"));
								member.put("date", jsonArray.getJSONObject(i).getString("starttime"));
								member.put("dasahng", jsonArray.getJSONObject(i).getString("heartCount"));
								member.put("collection", jsonArray.getJSONObject(i).getString("isHeart"));
								member.put("message", jsonArray.getJSONObject(i));
								member.put("pinglun", jsonArray.getJSONObject(i).getString("replyCount"));
								// Chooses one thumbnail per post. One or two images give the first
								// URL, exactly three give the second, and zero or more than three
								// leave img unset. An image without imgUrlFull is skipped without
								// error.
								JSONArray imgarray=((JSONObject) jsonArray.opt(i)).getJSONArray("imgList");
								for (int j = 0; j < imgarray.length(); j++) {
									try {
										if (imgarray.length()==1||imgarray.length()==2) {
											member.put("img", imgarray.getJSONObject(0).getString("imgUrlFull"));
										}
										if (imgarray.length()==3) {
											member.put("img", imgarray.getJSONObject(1).getString("imgUrlFull"));
										}
									} catch (Exception e) {
									}
								}
								mList.add(member);
							}
							// The adapter is attached once and refreshed after every page, so the
							// grid holds all accumulated items and keeps its scroll position.
							if (adapter==null) {
								adapter=new HelpAdapter(mContext);
								listView.setAdapter(adapter);
							}
							adapter.setList(mList);
							adapter.notifyDataSetChanged();
						}else {
							showToast("没有数据！");
							// A non-"0000" state undoes the page++ done by the scroll callback, so
							// the next scroll asks for the same page again; a first load on page 1
							// stays on page 1.
							if (page>1) page--;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, head, responseBody);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// On an HTTP failure the list keeps whatever it already holds; after a resume
					// that is the new empty list, which the adapter has not yet received.
					GetFail();
					if (hDialog!=null) {
						Dissloading();
					}
					// Failure also rolls page back by one, matching the increment made before the
					// request (the first load made none).
					if (page>1) page--;
				}
			});
		}else {
			// Offline, no request is sent and page is rolled back just as after a failed request,
			// so the next scroll retries the same page.
			showToast("当前无网络连接");
			if (page>1) page--;
		}
	}
	/**
	 * Fetches advertisement images and adds one rotating board to llAdvertiseBoard. Its typeId and
	 * accessId are fixed literals rather than values from Constant, and the URL is built and
	 * signed the same way as in GetData.
	 */
	private void GetLunbo() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("typeId", "1141895702711700");
			map.put("accessId", "10000001");
			map.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
			map.put("timeCon", 1+"");
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.Guanggao + "&" + ZDevMD5Utils.PJ(map) + "&sign="
					+ ZDevMD5Utils.getMd5("SIGN_KEY_PLACEHOLDER", map);
			// The ad request times out after 5000 ms, and onFailure does nothing, so a timeout or
			// error leaves the board area empty.
			client.setTimeout(5000);

			System.out.println("广告" + url);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

					System.out.println(new String(responseBody));
					try {
						JSONObject json = new JSONObject(new String(responseBody));
						JSONArray jsonArray = json.getJSONArray("data");
						JSONArray imgarray = new JSONArray();
						// Each ad becomes an object holding only head_img, the form passed to
						// Advertisements.initView; entries lacking imgUrlFull are dropped.
						for (int i = 0; i < jsonArray.length(); i++) {
							try {
								JSONObject object = new JSONObject();
								object.put("head_img", jsonArray.getJSONObject(i).getString("imgUrlFull"));
								imgarray.put(object);
							} catch (Exception e) {
							}
						}
						// The board is added whenever data has entries, even if every entry was
						// dropped above and imgarray is empty. Each call adds another board, so
						// this depends on GetLunbo running only from onCreate.
						if (jsonArray.length() != 0) {
							Advertisements advertiseBoard = new Advertisements(mContext, true, inflater,3000);
							llAdvertiseBoard.addView(advertiseBoard.initView(imgarray));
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
