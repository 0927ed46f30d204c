/*
 * Screen with two lists of group-buy deals from one endpoint: a horizontal strip of hot deals
 * (isHot=1) and a paging grid of ordinary ones (isHot=0), both with isOver=0. onCreate runs
 * Initview first, because it sets mContext and the views that both loaders and Addlisten use. Each
 * loader builds an ordered parameter map, appends it and a sign to Constant.GroupBuy and posts it;
 * items parsed from data.resultsList are added to hot or mList. The grid's scroll listener
 * requests further pages until an empty page clears haveshuju, and a tap on either list opens a
 * detail screen with that item's groupId.
 */
package com.alsatix.ui.acticity.affordableroup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.adapter.AffordAdapter;
import com.alsatix.ui.adapter.HotGroupAdapter;
import com.alsatix.ui.views.AutoLoadListener;
import com.alsatix.ui.views.HorizontalListView;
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

public class AffordAbleGroupActivity extends BaseActivity {
	GridView gridView ;
	Context mContext;
	AffordAdapter adapter;
	/**
	 * Grid items in load order; pages are appended, so a grid position indexes straight into this
	 * list.
	 */
	List<Map<String,Object>> mList=new ArrayList<Map<String,Object>>();
	HorizontalListView horilistview;
	/**
	 * Hot deals for the horizontal list, indexed by position in the same way.
	 */
	List<Map<String,Object>> hot = new ArrayList<Map<String,Object>>();
	HotGroupAdapter adapter2;
	/**
	 * Sent as pageNumbers, starting at 1.
	 */
	int page=1;
	int hot_page=1;
	/**
	 * Cleared when a page comes back empty; after that the scroll callback only shows a toast.
	 */
	boolean haveshuju=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.affordablegroup_layout);
		Initview();
		GetHotGroup();
		GetData();
		Addlisten();
	}
	
	private void GetHotGroup() {
		// LinkedHashMap keeps insertion order, so PJ and getMd5 receive the parameters in the
		// order they are put here.
		LinkedHashMap<String, String> map=new LinkedHashMap<String, String>();
		map.put("accessId", "YOUR_ACCESS_ID");
		map.put("isHot", "1");
		map.put("isOver", "0");
		map.put("countPerPages", "10");
		map.put("pageNumbers", hot_page+"");
		// With no network nothing is requested and only a toast is shown.
		if(NetworkUtil.isOnline(mContext)){
			AsyncHttpClient client=new AsyncHttpClient();
			String url=Constant.GroupBuy+"&"+ZDevMD5Utils.PJ(map)+"&sign="+ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			client.post(url, new AsyncHttpResponseHandler(){
				 @Override
					public void onStart() {
						// Sets hDialog, which onSuccess and onFailure check before dismissing.
						Showloading();
						super.onStart();
					}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if(hDialog!=null){
						Dissloading();
					}
					System.out.println("人气团购"+new String(responseBody));
					try {
						JSONObject  object=new JSONObject(new String(responseBody));
						// The data value is taken as a string and parsed again as an object; if it
						// is not one, JSONException is thrown and only printed.
						JSONObject obj=new JSONObject(object.getString("data"));
						JSONArray arr=obj.getJSONArray("resultsList");
						// getString throws if any listed key is missing, which ends the loop:
						// earlier items stay in hot but no adapter is set.
						for(int i=0;i<arr.length();i++){
							Map<String, Object> map=new HashMap<String, Object>();
							String small_price=arr.getJSONObject(i).getString("price");
							String big_price=arr.getJSONObject(i).getString("marketPrice");
							String img=arr.getJSONObject(i).getString("titlePageFull");
							String id=arr.getJSONObject(i).getString("groupId");
							String joined=arr.getJSONObject(i).getString("joinCount");
							map.put("small_price", small_price);
							map.put("big_price", big_price);
							map.put("img", img);
							map.put("id", id);
							map.put("joined", joined);
							map.put("title", arr.getJSONObject(i).getString("title"));
							hot.add(map);
						}
						// A fresh adapter holding the whole hot list is created and set on each
						// successful load.
						adapter2=new HotGroupAdapter(mContext);
						adapter2.setList(hot);
						horilistview.setAdapter(adapter2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if(hDialog!=null){
						Dissloading();
					}
					showToast("获取失败");
				}
			});
		}else{
			showToast("当前无网络连接");
		}
	}

	private void Addlisten() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent=new Intent(mContext,EveryDayGroup.class);
				// The position maps to mList because the grid shows mList in order; the id goes
				// out under group_id, while the hot list sends groupId.
				intent.putExtra("group_id", mList.get(position).get("id")+"");
				startActivity(intent);
			}
		});
		
		horilistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				Intent intent=new Intent(mContext,HotGroupActivity.class);
				intent.putExtra("groupId", hot.get(position).get("id")+"");
				startActivity(intent);
			}
		});
	}
	private void Initview() {
		// Must run before the loaders and listeners, which all use mContext.
		mContext=this;
		setTitle("实惠团");
		horilistview=(HorizontalListView) getView(R.id.horizonlist);
		((TextView) findViewById(R.id.already_buy)).setVisibility(View.VISIBLE);
		gridView=(GridView) findViewById(R.id.grideview);
		GridetviewCannelbg(gridView);
		// Called by AutoLoadListener as the grid scrolls; only page and haveshuju decide what is
		// requested next.
		AutoLoadListener.AutoLoadCallBack callBack=new AutoLoadListener.AutoLoadCallBack() {
			
			@Override
			public void execute(String url) {
				if(haveshuju){
					// page is incremented before the request; a failed load steps it back.
					page++;
					GetData();
				}else{
					showToast("没有数据了");
				}
			}
		};
		AutoLoadListener autoLoadListener=new AutoLoadListener(callBack);
		gridView.setOnScrollListener(autoLoadListener);
		
		((TextView) findViewById(R.id.already_buy)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent=new Intent(mContext,AlreadyGroup.class);
				startActivity(intent);
			}
		});
	}
	private void GetData() {
		LinkedHashMap<String, String> map=new LinkedHashMap<String, String>();
		map.put("accessId", "YOUR_ACCESS_ID");
		map.put("countPerPages", "10");
		// page is read when the request is built, so the increment in the scroll callback takes
		// effect here.
		map.put("pageNumbers", ""+page);
		map.put("isHot", "0");
		map.put("isOver", "0");
		if(NetworkUtil.isOnline(mContext)){
			AsyncHttpClient client=new AsyncHttpClient();
			String url=Constant.GroupBuy+"&"+ZDevMD5Utils.PJ(map)+"&sign="+ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			System.out.println("团购"+url);
			client.post(url, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					System.out.println("团购返回"+new String(responseBody));
					try {
						JSONObject  object=new JSONObject(new String(responseBody));
						JSONObject obj=new JSONObject(object.getString("data"));
						JSONArray arr=obj.getJSONArray("resultsList");
						// An empty page marks the end of data but still refreshes the adapter
						// below.
						if(arr.length()==0){
							haveshuju=false;
						}
						for(int i=0;i<arr.length();i++){
							Map<String, Object> map=new HashMap<String, Object>();
							String title=arr.getJSONObject(i).getString("title");
							// des is read but not stored; getString still throws JSONException if
							// it is missing, which ends parsing of this page.
							arr.getJSONObject(i).getString("des");
							String img=arr.getJSONObject(i).getString("titlePageFull");
							String id=arr.getJSONObject(i).getString("groupId");
							map.put("name", title);
							map.put("name1", arr.getJSONObject(i).getString("price"));
							map.put("img", img);
							map.put("id", id);
							mList.add(map);
						}
						// The adapter is set once and then refreshed, so the grid keeps its place.
						if (adapter == null) {
							adapter=new AffordAdapter(mContext);
							gridView.setAdapter(adapter);
						}
						adapter.setList(mList);
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Steps back the earlier increment so the next scroll retries the same page,
					// never going below 1: page 3 fails, becomes 2, and the next scroll asks for 3
					// again.
					if (page > 1) page--;
					showToast("获取失败");
				}
			});
		}else{
			// Same rollback when offline, keeping page equal to the last page actually loaded.
			if (page > 1) page--;
			showToast("当前无网络连接");
		}
	}
}
