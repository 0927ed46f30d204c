/*
 * Shows the cell's property notices as a paged list. GetData fetches one signed page of ten,
 * appends it to mList and rebinds the adapter, while the scroll callbacks track the last visible
 * row and request the next page when scrolling stops on the footer row. The page number is
 * advanced before a request and rolled back when the page comes back empty, or, above page 1, when
 * the request fails or the device is offline. Tapping a row opens NoticeMessageActivity with that
 * row's pushId.
 */
package com.alsatix.ui.acticity.propertymanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.adapter.PropertyNoticeAdapter;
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

/**
 * 
 * 
 * 物业通知
 *
 */

public class PropertyNoticeActivity extends BaseActivity{
	
	ListView listView = null;
	PropertyNoticeAdapter adapter = null;
	Context mContext = null;
	/**
	 * Accumulates the rows from every loaded page in order and is only ever added to; the click
	 * handler indexes into it by row position.
	 */
	List<Map<String, Object>> mList = new ArrayList<Map<String,Object>>();
	
	Button btnMone = null;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuyenotice);
		Initview();
		
		GetData();
	}

	private void Initview() {
		setTitle("物业通知");
		mContext = this;
		listView = (ListView) findViewById(R.id.list);
		ListviewCannelbg(listView);
		listView.setOnScrollListener(this);
		listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// The footer from listsetFoot sits after the data rows and its button is hidden, so
		// loading more happens only by scrolling onto the footer row.
		btnMone = (Button)listsetFoot(listView).findViewById(R.id.btn_mone_date);
		btnMone.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(mContext, NoticeMessageActivity.class);
				i.putExtra("pushId", ""+mList.get(position).get("id"));
				i.putExtra("url", "");
				startActivity(i);
			}
			
		});
	}

	/**
	 * One-based page number sent as pageNumbers; onScrollStateChanged increments it before calling
	 * GetData.
	 */
	int page = 1;
	
	
	private void GetData() {
		if(NetworkUtil.isOnline(mContext)){
			LinkedHashMap<String, String> mmap = new LinkedHashMap<String, String>();
			mmap.put("accessId", "10000001");
			mmap.put("countPerPages", "10");
			mmap.put("pageNumbers", page+"");
			mmap.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
			String url = Constant.PageNotice+ "&" + ZDevMD5Utils.PJ(mmap)+ "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_SECRET", mmap);
			System.out.println("推送通知"+url);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									System.out.println(new String(responseBody));
									try {
										JSONObject all = new JSONObject(new String(responseBody));
										JSONObject data = new JSONObject(all.getString("data"));
										JSONArray resultList = data.getJSONArray("resultsList");
										if(resultList.length() > 0){
											for(int i = 0;i<resultList.length();i++){
												Map<String, Object> map = new HashMap<String, Object>();
												map.put("title", resultList.getJSONObject(i).getString("title"));
												try{
													// "des" is optional: when it is missing, the row
													// simply has no "connect" entry.
													map.put("connect", resultList.getJSONObject(i).getString("des"));
												}catch(Exception e){}
												map.put("date", resultList.getJSONObject(i).getString("starttimeStamp"));
												map.put("id", resultList.getJSONObject(i).getString("pushId"));
												mList.add(map);
											}
											adapter = new PropertyNoticeAdapter(mContext);
											adapter.setList(mList);
											
											listView.setAdapter(adapter);
											// A new adapter resets the list, so this restores the
											// position of the first row that was visible,
											// visibleLastIndex - visibleItemCount + 1. For
											// example, with rows 6 to 10 visible, 10 - 5 + 1 = 6.
											listView.setSelection(visibleLastIndex - visibleItemCount + 1);
									}else{
										// An empty page undoes the increment, so the next scroll
										// to the footer asks for the same page again.
										--page;
										showToast("没有数据了");
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
								super.onSuccess(statusCode, headers, responseBody);
							}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					GetFail();
					// The failure path and the offline path do not roll the page back below 1.
					if (page > 1) page--;
				}
			});
		}else{
			showNoNet();
			if (page > 1) page--;
		}
	}

	
	
	
	private int visibleLastIndex = 0;   //最后的可视项索引
    private int visibleItemCount;       // 当前窗口可见项总数
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(adapter != null){
			int itemsLastIndex = adapter.getCount() - 1;    //数据集最后一项的索引
	        int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView项
	        // For example, 10 loaded rows put the footer at index 10. Scrolling until the footer
	        // is the last visible row and letting the list go idle loads page 2.
	        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex){
	        	page++;
	            GetData();  
	        }
		}
	}
}
