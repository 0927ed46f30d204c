/*
 * Shows the user's name, phone and avatar, plus a list of records fetched ten per page from
 * Constant.ListRedPag. A tapped row posts that row's id to Constant.Tixian. onCreate runs
 * Initview, Loading and GetData in that order. The scroll callbacks record the last visible
 * position, and reaching the footer while idle requests the next page. Each reply is appended to
 * mList and added to allmoney. Across requests, state is shared through page, havedata, mList and
 * allmoney.
 */
package com.alsatix.ui.acticity.personcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.adapter.RedPackgeAdapter;
import com.alsatix.utils.CircleImage;
import com.alsatix.utils.FileService;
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

public class RedPackageActivity extends BaseActivity {
	Button btnMone;
	Context mContext;
	ListView listView;
	RedPackgeAdapter adapter;
	ImageView head;
	TextView name;
	TextView phone;
	TextView money;
	/**
	 * Accumulates rows from every loaded page; each map holds status, num, id, connect and usetime
	 * for RedPackgeAdapter.
	 */
	List<Map<String, Object>> mList=new ArrayList<Map<String,Object>>();
	/**
	 * One-based page number sent as pageNumbers; raised before a scroll load and lowered again
	 * when that load fails or returns nothing.
	 */
	int page=1;
	/**
	 * Running total of money over every row loaded so far; it is never reset.
	 */
	float allmoney=0;
	/**
	 * Rebuilt on each row tap and read by Tixian, so it always carries the most recently tapped
	 * row.
	 */
	LinkedHashMap<String, String> map1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redpackage_layout);
		// Initview must come first because Loading writes into name and phone and reads mContext,
		// all set there.
		Initview();
		Loading();
		GetData();
	}
	private void Loading(){
		try {
			// If user_info is not valid JSON or lacks a key, the exception is only printed and any
			// text already set before the failure stays.
			JSONObject jsonObject=new JSONObject(SharedPreferencesConfig.getStringConfig(mContext, "user_info"));
			// A non-empty user_name takes priority over the nickName stored in user_info.
			if(SharedPreferencesConfig.getStringConfig(mContext, "user_name").equals("")){
				
				name.setText(jsonObject.getString("nickName"));
			}else{
				name.setText(SharedPreferencesConfig.getStringConfig(mContext, "user_name"));
			}
			
			phone.setText(jsonObject.getString("mobileNo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void Initview(){
		mContext=this;
		setTitle("我的红包");
		listView=(ListView) findViewById(R.id.list);
		ListviewCannelbg(listView);
		// The activity acts as the listener through its onScroll and onScrollStateChanged
		// overrides below.
		listView.setOnScrollListener(this);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		btnMone=(Button) listsetFoot(listView).findViewById(R.id.btn_mone_date);
		// The footer button stays hidden because further pages load by scrolling, not by tapping.
		btnMone.setVisibility(View.GONE);
		head=(ImageView) getView(R.id.head);
		name=(TextView) getView(R.id.name);
		phone=(TextView) getView(R.id.pone);
		money=(TextView) getView(R.id.money);
		// A locally saved photo is preferred and shown rounded; otherwise the stored user_head URL
		// is loaded into the view.
		Bitmap mBitmap = new FileService().readPhoto("DDJHead");
		if (mBitmap != null) {
			head.setImageBitmap(CircleImage.toRoundBitmap(mBitmap));
		} else {

			imageLoader.displayImage(SharedPreferencesConfig.getStringConfig(mContext, "user_head"), head, options);
		}
		
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				map1 =new LinkedHashMap<String, String>();
				map1.put("accessId", "YOUR_ACCESS_ID");
				map1.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
				// The row's rpRuleId, stored under id, is sent as rpRuleIds.
				map1.put("rpRuleIds", mList.get(arg2).get("id")+"");
				Tixian();
			}
		});
	}
	
	private void Tixian(){
		if (NetworkUtil.isOnline(mContext)) {
			AsyncHttpClient client=new AsyncHttpClient();
			String url=Constant.Tixian+"&"+ZDevMD5Utils.PJ(map1)+"&sign="+ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map1);
			System.out.println("红包提现"+url);
			client.post(url,new AsyncHttpResponseHandler() {
				
				@Override
				public void onStart() {
					super.onStart();
					
					
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					System.out.println(new String(arg2));
					try {
						JSONObject header=new JSONObject(new JSONObject(new String(arg2)).getString("header"));
						if(header.getString("state").equals("0000")){
							showToast("申请提款成功");
						}else{
							showToast(header.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(arg0, arg1, arg2);
				}


				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					showToast("获取失败");
				}
			});
		}else {
			showToast("当前无网络连接");
		}
	}
	
	/**
	 * Loads the current page of red packets and appends it to the list.
	 */
	private void GetData() {
		// Ten rows per page, with page selecting which slice the server returns.
		LinkedHashMap<String, String> map=new LinkedHashMap<String, String>();
		map.put("accessId", "YOUR_ACCESS_ID");
		map.put("countPerPages", 10+"");
		map.put("pageNumbers", page+"");
		map.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
		if (NetworkUtil.isOnline(mContext)) {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.ListRedPag + "&" +ZDevMD5Utils.PJ(map)+"&sign="+ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			System.out.println("红包"+url);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// The dialog opened here is closed in onSuccess and onFailure, guarded by the
					// hDialog null check.
					Showloading();
					super.onStart();
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					System.out.println(new String(arg2));
					if (hDialog != null) {
						Dissloading();
					}
					try {
						JSONObject jsonObject=new JSONObject(new String(arg2));
						JSONObject jObject = new JSONObject(jsonObject.getString("data"));	
						
						JSONArray array=jObject.getJSONArray("resultsList");
						// An empty page sets havedata to "1", which blocks all later scroll loads.
						// The else branch also steps page back; for example, an empty page 3
						// leaves page at 2.
						if(array.length()==0){
							havedata="1";
						}
							if(array.length()>0){
							for(int i=0;i<array.length();i++){
								Map<String, Object> map=new HashMap<String, Object>();
								String s=array.getJSONObject(i).getString("money");
								String statusName=array.getJSONObject(i).getString("stateName");
								map.put("status", statusName);
								map.put("num", s);
								map.put("id", array.getJSONObject(i).getString("rpRuleId"));
								// money is read twice: as text for the row and as a double for the
								// total. Rows "5" and "2.5" give allmoney 7.5, shown as "7.5元".
								allmoney+=array.getJSONObject(i).getDouble("money");
								map.put("connect", array.getJSONObject(i).getString("getTimeStamp"));
								map.put("usetime", array.getJSONObject(i).getString("useTimeStamp"));
								mList.add(map);
							}
							
							money.setText(allmoney+"元");
							// A new adapter is built over the whole list on each page.
							// setSelection then restores the earlier top row: with
							// visibleLastIndex 10 and visibleItemCount 8, the selection is 3.
							adapter=new RedPackgeAdapter(mContext);
							adapter.setList(mList);
							listView.setAdapter(adapter);
							listView.setSelection(visibleLastIndex - visibleItemCount + 1);
						}else{
							page--;
							showToast("没有数据");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					super.onSuccess(arg0, arg1, arg2);
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					// The guard keeps page from dropping below 1 and undoes the increment made in
					// onScrollStateChanged.
					if (page > 1) page--;
					showToast("获取失败");
					if (hDialog != null) {
						Dissloading();
					}
				}
			});

		} else {
			if (page > 1) page--;
			showToast("当前无网络连接");
		}

	}
	
	private int visibleLastIndex = 0;

	private int visibleItemCount;
	String havedata="0";
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Example: with firstVisibleItem 5 and 6 visible items, the last visible position is 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(adapter != null) {
				int itemsLastIndex = adapter.getCount()-1;	//数据集最后一项的索引
				int lastIndex = itemsLastIndex + 1;			//加上底部的loadMoreView项
				// Loads only when scrolling has stopped with the footer row visible. With 10 rows,
				// lastIndex is 10, which is the footer's position.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
				&& visibleLastIndex == lastIndex){
					page++;
					// "0" means no page has yet come back empty.
					if(havedata.equals("0")){
						GetData();
						
					}else{
						showToast("没有数据了");
					}
				}
			}
	}
}
