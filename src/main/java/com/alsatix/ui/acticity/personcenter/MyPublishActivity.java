/*
 * Shows the categories under which the member can browse their own posts, and opens the matching
 * list screen on tap. onCreate sets up the list and its click routing, then GetData posts one
 * signed request. The response's "data" array becomes the rows of mlList, which the adapter and
 * the click handler both read by position.
 */
package com.alsatix.ui.acticity.personcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.adapter.MyPublishAdapter;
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

public class MyPublishActivity extends BaseActivity {
	Context mContext;
	ListView listView;
	/**
	 * Filled only by GetData and never cleared, so the click handler's position indexes the same
	 * list the adapter shows.
	 */
	List<Map<String, Object>> mlList=new ArrayList<Map<String,Object>>();
	MyPublishAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypublish_layout);
		Initview();
		GetData();
	}
	private void GetData() {
		System.out.println("开始获取Data");
		// LinkedHashMap keeps the two parameters in insertion order for both the query string and
		// the signature.
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("accessId","10000001");
		map.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext,"member_id"));
		String pin=Constant.MyPublish+"&"+ZDevMD5Utils.PJ(map)+"&sign="+ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
		System.out.println("二级发布地址"+pin);
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(pin, new AsyncHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				System.out.println("发布耳机"+new String(responseBody));
				try {
					JSONObject o = new JSONObject(new String(responseBody));
					JSONArray array = o.getJSONArray("data");
					// Walks the array from the end, so the list shows categories in reverse of
					// server order: ids 0, 1, 2 in the response become rows 2, 1, 0.
					for(int i=array.length()-1; i>=0; i--){
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", array.getJSONObject(i).getString("typeName"));
						map.put("img", array.getJSONObject(i).getString("imgUrlFull"));
						map.put("id", array.getJSONObject(i).getString("typeId"));
						mlList.add(map);
					}
					adapter = new MyPublishAdapter(mContext);
					adapter.setList(mlList);
					listView.setAdapter(adapter);
					
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				super.onSuccess(statusCode, headers, responseBody);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						
						// There is no network check or loading dialog here; a failure only
						// triggers GetFail and leaves the list empty.
						GetFail();
					}});
					
					
	}
	private void Initview() {
		mContext=this;
		setTitle("我的发布");
		listView=(ListView) getView(R.id.list);
		ListviewCannelbg(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Routes by typeId: "0", "3", "1", "2" and "4" each open their own screen, and any
				// other id does nothing. With the reversed list above, tapping position 0 (id "2")
				// opens MyChangeActivity.
				if(mlList.get(position).get("id").equals("0")){
					Intent it=new Intent(mContext,MyHelpActivity.class);
					startActivity(it);
				}
				if(mlList.get(position).get("id").equals("3")){
					Intent it=new Intent(mContext,MyJzActivity.class);
					startActivity(it);
				}
				if(mlList.get(position).get("id").equals("1")){
					Intent it=new Intent(mContext,MyCallTogetherActivity.class);
					startActivity(it);
				}
				if(mlList.get(position).get("id").equals("2")){
					Intent it=new Intent(mContext,MyChangeActivity.class);
					startActivity(it);
				}
				if(mlList.get(position).get("id").equals("4")){
					Intent it=new Intent(mContext,MySuggestActivity.class);
					startActivity(it);
				}
				
			}
		});
	}

}
