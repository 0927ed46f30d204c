/*
 * Paged list of past group-buy deals (isOver=1). GetData posts the signed request for the current
 * page and appends the parsed items to mList. onScroll records the last visible position, and
 * onScrollStateChanged loads the next page when scrolling stops with the footer row in view. After
 * each load the adapter is rebuilt over the full list and the list returns to the first row that
 * was visible.
 */
package com.alsatix.ui.acticity.affordableroup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.adapter.GroupBuyAdapter;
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

public class AlreadyGroup extends BaseActivity {
	ListView listView;
	GroupBuyAdapter adapter;
	/**
	 * Holds every loaded page, so each rebuilt adapter shows all of them.
	 */
	List<Map<String,Object>> mList=new ArrayList<Map<String,Object>>();
	Context mContext;
	int page=1;
	Button btnMone;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alreadygroup_layout);
		Initview();
		GetData();
	}
	private void Initview() {
		mContext=this;
		setTitle("往期团购");
		listView=(ListView) findViewById(R.id.list);
		listView.setOnScrollListener(this);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// The footer row is added but its button is hidden; it serves only as the position that
		// triggers loading more.
		btnMone=(Button) listsetFoot(listView).findViewById(R.id.btn_mone_date);
		btnMone.setVisibility(View.GONE);
	}
	
	private void GetData() {
		LinkedHashMap<String, String> map=new LinkedHashMap<String, String>();
		map.put("accessId", "YOUR_ACCESS_ID");
		map.put("countPerPages", "10");
		map.put("pageNumbers", ""+page);
		map.put("isOver", "1");
		if(NetworkUtil.isOnline(mContext)){
			AsyncHttpClient client=new AsyncHttpClient();
			String url=Constant.GroupBuy+"&"+ZDevMD5Utils.PJ(map)+"&sign="+ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			System.out.println("团购"+url);
			client.post(url, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					Showloading();
					super.onStart();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if(hDialog!=null){
						Dissloading();
					}
					System.out.println("团购返回"+new String(responseBody));
					try {
						JSONObject  object=new JSONObject(new String(responseBody));
						JSONObject obj=new JSONObject(object.getString("data"));
						JSONArray arr=obj.getJSONArray("resultsList");
						if(arr.length()>0){
							for(int i=0;i<arr.length();i++){
								Map<String, Object> map=new HashMap<String, Object>();
								String title=arr.getJSONObject(i).getString("title");
								String des=arr.getJSONObject(i).getString("des");
								String img=arr.getJSONObject(i).getString("imgFull");
								String id=arr.getJSONObject(i).getString("groupId");
								map.put("name", title);
								map.put("miaoshu", des);
								map.put("img", img);
								map.put("id", id);
								map.put("money", arr.getJSONObject(i).getString("price"));
								map.put("people_num", arr.getJSONObject(i).getString("joinCount"));
								mList.add(map);
							}
							// A new adapter over the whole mList replaces the old one, which
							// resets the scroll position; the next line restores it.
							adapter=new GroupBuyAdapter(mContext);
							adapter.setList(mList);
							listView.setAdapter(adapter);
							// visibleLastIndex - visibleItemCount + 1 is the first visible
							// position: first row 5 with 6 visible gives a last index of 10 and a
							// selection of 5.
							listView.setSelection(visibleLastIndex - visibleItemCount + 1); // 设置选中项
						}else{
							// An empty page undoes the increment from onScrollStateChanged, so
							// scrolling to the bottom again asks for the same page.
							page--;
							showToast("没有数据了");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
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
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		   this.visibleItemCount = visibleItemCount;
           // For first row 5 and 6 visible rows this gives 10.
           visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(adapter!=null){
			int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
			int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
			// Loads only when scrolling has stopped and the footer, at position
			// adapter.getCount(), is the last visible row; with 10 items the footer is at position
			// 10.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex){
				page++;
				GetData();
			}
		}
	}
}
