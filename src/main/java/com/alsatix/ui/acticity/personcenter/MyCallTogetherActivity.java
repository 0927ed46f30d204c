/*
 * Lists the current user's call-together posts in a paged grid. Each onResume resets mList and
 * page to 1 and calls GetData. GetData posts a signed request for 10 posts of the current page. On
 * header state "0000" it turns each result into a map, appends it to mList and rebinds a new
 * HelpAdapter. Scrolling to the end loads the next page only while the last page returned results.
 * Failures and other states step page back. GetLunbo fills llAdvertiseBoard with an image carousel
 * from a separate ads request.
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
import com.alsatix.ui.acticity.calltogether.PublishCallTogether;
import com.alsatix.ui.acticity.calltogether.SummonedMessageActivity;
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

public class MyCallTogetherActivity extends BaseActivity{
	GridView listView;
	Context mContext;
	List<Map<String,Object>> mList;
	HelpAdapter adapter;
	/**
	 * True when the last successful page held at least one result. The auto-load callback reads it
	 * before asking for another page.
	 */
	boolean haveshuju=false;
	/**
	 * One-based page number, sent as pageNumbers.
	 */
	int page=1;
	private LinearLayout llAdvertiseBoard;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycalltothther_layout);
		RequestManager.init(this);
		// Kept in a field because GetLunbo passes it to Advertisements.
		inflater = LayoutInflater.from(this);
		Initview();
	}
	private LayoutInflater inflater;
	
	private void Initview() {
		// Set here. onCreate runs Initview before onResume calls GetData, so NetworkUtil.isOnline
		// and the preference reads get a non-null context.
		mContext=this;
		setTitle("召集令");
		llAdvertiseBoard = (LinearLayout) findViewById(R.id.llAdvertiseBoard);
		((TextView)findViewById(R.id.fabu)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(mContext, PublishCallTogether.class);
				startActivity(intent);
			}
		});
		listView=(GridView)findViewById(R.id.list);
		GridetviewCannelbg(listView);
		AutoLoadListener.AutoLoadCallBack callBack=new AutoLoadListener.AutoLoadCallBack() {
			
			@Override
			public void execute(String action) {
				// Example: page 2 returns 10 posts, so haveshuju is true and page 3 is requested.
				// If page 3 returns 0, every later end-of-list scroll only shows the toast.
				if(haveshuju){
					page++;
					GetData();
				}else{
					showToast("没有数据了");	
				}
					
			}
		};
		AutoLoadListener autoListener=new AutoLoadListener(callBack);
		listView.setOnScrollListener(autoListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(mContext,SummonedMessageActivity.class);
				// String concatenation turns the stored JSONObject into its JSON text, which the
				// detail screen receives as the message extra.
				intent.putExtra("message", ""+((Map<String, Object>) arg0.getItemAtPosition(position)).get("message"));
				startActivity(intent);
			}
		});
	
	}

		
	@Override
	protected void onResume() {
		// onResume runs on first display and on return from the publish or detail screen.
		// Rebuilding mList and resetting page makes each return reload from page 1 instead of
		// appending to stale rows.
		mList=new ArrayList<Map<String,Object>>();
		page=1;
		GetData();
		super.onResume();
	}


	private void GetData(){
		if(NetworkUtil.isOnline(mContext)){
			Map<String, String> maps=new HashMap<String, String>();
			maps.put("accessId", "YOUR_ACCESS_ID");
			maps.put("countPerPages", "10");
			// Carries the current page value, which the auto-load callback and the failure
			// handlers change.
			maps.put("pageNumbers", page+"");
			maps.put("typeId", "1");
			maps.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
			maps.put("sort", "starttime-desc");
			maps.put("stateId", "0");
			maps.put("userId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
			maps.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
			AsyncHttpClient client=new AsyncHttpClient();
			// The query is the base constant, then the PJ output of maps, then a sign computed by
			// getMd5 from the key and the same map.
			String url=Constant.Publish_Thrid+"&"+ZDevMD5Utils.PJ(maps)+ "&sign="
					+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", maps);
			System.out.println("帮帮忙地址"+url);
				client.post(url, new AsyncHttpResponseHandler() {
					
					@Override
					public void onStart() {
						Showloading();
						super.onStart();
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						System.out.println("帮帮忙"+new String(responseBody));
						// hDialog belongs to BaseActivity; it is dismissed only when it exists.
						if(hDialog!=null){
							Dissloading();
						}
						try {
							JSONObject object=new JSONObject(new String(responseBody));
							// The header arrives as a string and is parsed a second time. Only
							// state "0000" counts as success.
							String jObject=object.getString("header");
							JSONObject heaObject=new JSONObject(jObject);
							String state=heaObject.getString("state");
							if(state.equals("0000")){
								JSONObject data=new JSONObject(object.getString("data"));
								JSONArray results=data.getJSONArray("resultsList");
								// Decided by this page alone, so one empty page stops further
								// auto-loading until the next onResume.
								haveshuju=results.length()!=0;
								
								for(int i=0;i<results.length();i++){
									Map<String, Object> map=new HashMap<String, Object>();
									// The name is the logged-in user's stored name for every row,
									// not a field of the result.
									map.put("name", SharedPreferencesConfig.getStringConfig(mContext, "user_name"));
									map.put("connect", results.getJSONObject(i).getString("content"));
									map.put("date", results.getJSONObject(i).getString("starttime"));
									map.put("dasahng", results.getJSONObject(i).getString("heartCount"));
									map.put("collection", results.getJSONObject(i).getString("isHeart"));
									map.put("pinglun", results.getJSONObject(i).getString("replyCount"));
									// The whole result object is kept so a click can forward it.
									map.put("message", results.getJSONObject(i));
									JSONObject object2=(JSONObject) results.opt(i);
									JSONArray image=object2.getJSONArray("imgList");
									// One or two images give the first URL; three images give the
									// second; zero or more than three leave img unset. The same
									// put repeats once per image with the same result. A failed
									// lookup is swallowed and leaves img unset.
									for(int j=0;j<image.length();j++){
										try {
											if(image.length()==1||image.length()==2){
												map.put("img", image.getJSONObject(0).getString("imgUrlFull"));
											}
											if(image.length()==3){
												map.put("img", image.getJSONObject(1).getString("imgUrlFull"));
											}
										} catch (Exception e) {
										}
										
									}
									mList.add(map);
								}
								// mList holds every page loaded so far. A fresh adapter over the
								// full list is bound after each page.
								adapter=new HelpAdapter(mContext);
								adapter.setList(mList);
								listView.setAdapter(adapter);
							}else{
								showToast("没有数据！");
								// Rolling back lets the next scroll ask for the same page again.
								// Example: page 3 fails, page drops to 2, and the next auto-load
								// asks for 3 again.
								if(page>1) page--;
								if(hDialog!=null){
									Dissloading();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, responseBody);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						GetFail();
						if(hDialog!=null){
							Dissloading();
						}
						// Network failures apply the same rollback. Page 1 is never rolled back
						// below 1.
						if(page>1) page--;
					}
				});
		}else{
			showToast("当前无网络连接");
		}
	}
	
	private void GetLunbo(){
		if(NetworkUtil.isOnline(mContext)){
			Map<String, String> map1=new HashMap<String, String>();
			map1.put("typeId", "1141857144700000");
			map1.put("accessId", "YOUR_ACCESS_ID");
			map1.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
			map1.put("timeCon", "1");
			AsyncHttpClient client=new AsyncHttpClient();
			String url=Constant.Guanggao+"&"+ZDevMD5Utils.PJ(map1)+ "&sign="+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map1);
			// Five-second timeout, set before post so it applies to this request.
			client.setTimeout(5000);
			System.out.println("广告"+url);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					System.out.println(new String(responseBody));
					try {
						JSONObject object = new JSONObject(new String(responseBody));
						JSONArray dataArray = object.getJSONArray("data");
						JSONArray array = new JSONArray();
						// Each data entry becomes an object with head_img. An entry without
						// imgUrlFull is skipped silently, so array can be shorter than dataArray.
						for(int s=0;s<dataArray.length();s++){		
							try {
								JSONObject obj = new JSONObject();
								obj.put("head_img", dataArray.getJSONObject(s).getString("imgUrlFull"));
								array.put(obj);
							} catch (Exception e) {
							}
						}
						// The check uses the raw dataArray length, so the board is added even if
						// every entry was skipped. Each successful call adds another view to
						// llAdvertiseBoard.
						if(dataArray.length()!=0){
							llAdvertiseBoard.addView(new Advertisements(mContext, true, inflater, 3000).initView(array));
					    }	
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
				}
				
				// Failure is ignored and the ad board stays as it was.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					
				}
			});
		}else{
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}
		
	}

}
