/*
 * Shows a grid of categories fetched from a server, with an advertisement banner above it, and
 * opens a detail screen when a category is tapped. onCreateView only inflates the layout and wires
 * the grid, and it sets init to true. The network loads wait until the page is visible:
 * setUserVisibleHint or onResume calls getdata, and getdata clears init so both requests run once
 * per created view. GetData fills mList and hands the same list to the adapter, so the click
 * listener can index mList by grid position.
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
import com.alsatix.ui.acticity.broadcast.BianMingMessageActivity;
import com.alsatix.ui.adapter.ConvenientPeopleAdapter;
import com.alsatix.ui.views.Advertisements;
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

public class ConvenientPeopleFragment extends Fragment {
	View view;
	Context mContext;
	GridView gridView;
	ConvenientPeopleAdapter adapter;
	List<Map<String,Object>>mList;
	private LinearLayout llAdvertiseBoard;
	private LayoutInflater inflaters;
	/**
	 * True from view creation until the first visible load. A recreated view sets it true again,
	 * so its data is loaded again.
	 */
	private boolean init;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	view=inflater.inflate(R.layout.convenientpeoplefragment, null);
    	mContext=getActivity();
		RequestManager.init(mContext);
		inflaters = LayoutInflater.from(mContext);
    	init=true;
    	Initview();
		return view;
	}
	/**
	 * Offline, only a toast is shown and mList keeps its old value. Online, mList is replaced by a
	 * new empty list, which is filled only when the response arrives.
	 */
	private void GetData(){
		if (NetworkUtil.isOnline(mContext)) {
			mList = new ArrayList<Map<String,Object>>();
			Map<String, String>params=new HashMap<String, String>();
			params.put("classType", "1");
			params.put("accessId", "YOUR_ACCESS_ID");
			AsyncHttpClient client = new AsyncHttpClient();
			// The parameters are not appended to the URL here. The URL is the base constant
			// followed by whatever getMd5 returns for the secret and the parameter map.
			String url=Constant.Bianming+ZDevMD5Utils.getMd5("YOUR_APP_SECRET",params);
			// Timeout in milliseconds (5 seconds).
			client.setTimeout(5000);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					try {
						// The body must be a JSON object with a "data" array. If any entry lacks
						// shopTypeName, imgUrlFull or shopTypeId, a JSONException jumps to the
						// catch, the adapter is never set, and the entries parsed before it stay
						// in mList.
						JSONArray array=new JSONObject(new String(responseBody)).getJSONArray("data");
						for(int i=0;i<array.length();i++){
							String name=array.getJSONObject(i).getString("shopTypeName");
							String url=array.getJSONObject(i).getString("imgUrlFull");
							String id=array.getJSONObject(i).getString("shopTypeId");
							Map<String, Object> map=new HashMap<String, Object>();
							map.put("name", name);
							map.put("url", url);
							map.put("id", id);
							mList.add(map);
						}
						// The adapter is created only after the whole array has been parsed, so
						// the grid shows the complete list or nothing.
						adapter=new ConvenientPeopleAdapter(mContext);
						adapter.setList(mList);
						gridView.setAdapter(adapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				}
			});
		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}
	}
	private void Initview(){
		gridView=(GridView) view.findViewById(R.id.gridview);
		gridView.setSelector(R.drawable.list_cannelbg);
		llAdvertiseBoard = (LinearLayout) view.findViewById(R.id.llAdvertiseBoard);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Intent intent=new Intent(mContext,BianMingMessageActivity.class);
				intent.putExtra("id", ""+mList.get(arg2).get("id")+"");
				intent.putExtra("name", ""+mList.get(arg2).get("name")+"");
				startActivity(intent);
			}
		});
	}
	private void GetLunbo(){
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("typeId", "1141793407977800");
			map.put("accessId", "YOUR_ACCESS_ID");
			// cellId is sent only when a non-empty cell_id is stored in preferences.
			if (!SharedPreferencesConfig.getStringConfig(mContext, "cell_id").equals(""))
				map.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
			map.put("timeCon", "1");
			AsyncHttpClient client = new AsyncHttpClient();
			// Built as Guanggao + "&" + the joined parameters + "&sign=" + the MD5 signature over
			// the same map.
			String url=Constant.Guanggao+"&"+ZDevMD5Utils.PJ(map)+"&sign="+ZDevMD5Utils.getMd5("YOUR_APP_SECRET", map);
			client.setTimeout(5000);
			System.out.println("广告"+url);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					System.out.println(new String(responseBody));
					try {
						// array2 gets one object per entry, holding only head_img taken from
						// imgUrlFull. An entry without that key is skipped silently.
						JSONArray array=new JSONObject(new String(responseBody)).getJSONArray("data");JSONArray array2=new JSONArray();
						for(int i=0;i<array.length();i++){
							try {
								JSONObject ob=new JSONObject();
								ob.put("head_img", array.getJSONObject(i).getString("imgUrlFull"));
								array2.put(ob);
							} catch (Exception e) {
							}
						}
						try {
							// The check uses the response array, not array2. A banner is added
							// whenever the server returned any entries, even if none of them had
							// an image.
							if (array.length() != 0) {
								// Each successful call adds another banner view. Because getdata
								// runs GetLunbo once per view, the board normally holds one
								// banner.
								llAdvertiseBoard.addView(new Advertisements(mContext, true, inflaters, 3000).initView(array2));
							}
						} catch (Exception e) {
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				}
			});
		}else{
			ToastManager.getInstance(mContext).showToast("无网络连接");
			}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
		 getdata();	
		}
	}
	// Loads banner and grid data only once, the first time the page is shown
	private void getdata(){
			if (init) {
				init=false;
				GetLunbo();
				GetData();	
			}
	}
	@Override
	public void onResume() {
		super.onResume();
		if(this.getUserVisibleHint()){
			getdata();
		}
	}
}
