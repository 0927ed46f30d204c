/*
 * Shows the signed-in member's collected posts in a grid and pages through them from the server.
 * onResume resets the shared row list and page counter and calls GetData. GetData signs an ordered
 * parameter map, posts it, turns each result into a row map and rebinds a fresh LinliAdapter over
 * the whole list. The scroll callbacks record the visible window, so an idle stop on the last cell
 * asks for the next page and the rebind can keep the scroll position. Tapping a cell opens the
 * detail screen picked by the row's type name.
 */
package com.alsatix.ui.acticity.personcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.acticity.calltogether.SummonedMessageActivity;
import com.alsatix.ui.acticity.change.ChangeMessageActivity;
import com.alsatix.ui.acticity.help.HelpMesssageActivity;
import com.alsatix.ui.acticity.jijizhazha.JiZhaMessageActivity;
import com.alsatix.ui.acticity.suggest.SuggestMessageActivity;
import com.alsatix.ui.adapter.LinliAdapter;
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

public class MyCollectionActivity extends BaseActivity{
    GridView listView;
    Context mContext;

   /**
    * Rows gathered across all loaded pages; it is created in onResume, so GetData must not run
    * before the first resume.
    */
   List<Map<String, Object>> mList;
   LinliAdapter adapter;
   /**
    * One-based page number sent to the server; raised before each next-page request and lowered
    * again when that page comes back empty.
    */
   int page=1;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_layout);
		Initview();
	}

	private void Initview() {
		mContext=this;
		setTitle("我的收藏");
		listView=(GridView) getView(R.id.list);
		GridetviewCannelbg(listView);
		listView.setOnScrollListener(this);
		listView.setTranscriptMode( GridView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// A single Intent field reused by every click; each matching branch replaces it before
			// starting the activity.
			Intent intent=null;
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is one of the maps built in GetData; its "message" value is the raw
				// result JSONObject, sent on as text by the string concatenation below.
				Map<String, Object> row = (Map<String, Object>) parent.getItemAtPosition(position);
				// Each branch compares the type name on its own; a name matching none of the five
				// opens nothing.
				if(row.get("name").equals("叽叽喳喳")){
					intent=new Intent(mContext,JiZhaMessageActivity.class);
					intent.putExtra("message", ""+row.get("message"));
					startActivity(intent);
				}
				if(row.get("name").equals("投诉建议")){
					intent=new Intent(mContext,SuggestMessageActivity.class);
					intent.putExtra("message", ""+row.get("message"));
					startActivity(intent);
				}
				if(row.get("name").equals("帮帮忙")){
					intent=new Intent(mContext,HelpMesssageActivity.class);
					intent.putExtra("message", ""+row.get("message"));
					startActivity(intent);
				}
				if(row.get("name").equals("召集令")){
					intent=new Intent(mContext,SummonedMessageActivity.class);
					intent.putExtra("message", ""+row.get("message"));
					startActivity(intent);
				}
				if(row.get("name").equals("换一换")){
					intent=new Intent(mContext,ChangeMessageActivity.class);
					intent.putExtra("message", ""+row.get("message"));
					startActivity(intent);
				}
			}
		});
	}

	private void GetData() {
		// A LinkedHashMap keeps insertion order, so the query string from PJ and the signature
		// from getMd5 both see the keys in this order; reordering the puts changes the signed
		// request.
		LinkedHashMap<String, String>map = new LinkedHashMap<String, String>();
		map.put("accessId", "YOUR_ACCESS_ID");
		map.put("regUserId",SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
		map.put("countPerPages", "10");
		map.put("pageNumbers", page+"");
		// The signed parameters are appended to the collect endpoint as query text and the request
		// is posted with no body.
		String url=Constant.MyCollect+"&"+
				ZDevMD5Utils.PJ(map)
				+"&sign="+ZDevMD5Utils.getMd5("YOUR_SIGN_KEY",map);
		System.out.println("二级收藏地址"+url);
		AsyncHttpClient client =new AsyncHttpClient();
		client.post(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				System.out.println("发布耳机"+new String(responseBody));
				try {
					JSONObject object =new JSONObject(new String(responseBody));
					JSONObject dataobject=new JSONObject(object.getString("data"));
					JSONArray jsonArray = dataobject.getJSONArray("resultsList");
					// An empty resultsList means the requested page has no data; the else branch
					// rolls back the page increment.
					if(jsonArray.length()>0){
					for(int i=0;i<jsonArray.length();i++){

						JSONObject obj = (JSONObject) jsonArray.opt(i);//取到的json对象
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("name", jsonArray.getJSONObject(i).getString("typeName"));
						map.put("connect", jsonArray.getJSONObject(i).getString("content"));
						map.put("dasahng", jsonArray.getJSONObject(i).getString("heartCount"));
						map.put("pinglun", jsonArray.getJSONObject(i).getString("replyCount"));
						JSONArray Iamge = obj.getJSONArray("imgList");
						map.put("id", jsonArray.getJSONObject(i).getString("topicId"));
						// Any error reading the image list is swallowed, so the row is still
						// added, only without an "img" key.
						try {
							// Image choice by count: one or two images use index 0, three use
							// index 1; zero or more than three leave no image.
							if(Iamge.length()==1||Iamge.length()==2){
								map.put("img", Iamge.getJSONObject(0).getString("imgUrlFull"));
							}
							if(Iamge.length()==3){
								map.put("img", Iamge.getJSONObject(1).getString("imgUrlFull"));
							}
						} catch (Exception e) {
						}
						map.put("id", jsonArray.getJSONObject(i).getString("typeId"));
						map.put("message", jsonArray.getJSONObject(i));
						mList.add(map);
					}
					// A new adapter is bound over the whole accumulated list on each page, which
					// would reset the grid to its top.
					adapter =new LinliAdapter(mContext);
					adapter.setList(mList);
					listView.setAdapter(adapter);
					// Restores the first item that was visible before rebinding, e.g.
					// visibleLastIndex 9 with 4 visible gives position 6.
					listView.setSelection( visibleLastIndex-visibleItemCount+1);
					}else{
						// Undoes the increment from onScrollStateChanged so the next scroll to the
						// end asks for the same page again.
						page--;
						showToast("没有数据了");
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
			}
		});
	}
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount;// 当前窗口可见项总数

	@Override
	 public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		 
		this.visibleItemCount = visibleItemCount;
		// Index of the last visible cell, e.g. first visible 6 with 4 visible gives 9; compared
		// against the item count to detect the end.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	 }
	 @Override
	 public void onScrollStateChanged(AbsListView view, int scrollState) {
		 if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == view.getCount() - 1) {
			 // A scroll that comes to rest with the last item visible requests the next page; an
			 // empty page undoes the increment.
			 page++;
			 GetData();
		 }
	}
	 @Override
	protected void onResume() {
		// The list is rebuilt on every resume, so returning from a detail screen reloads from the
		// first page instead of appending duplicates to the old list.
		mList =new ArrayList<Map<String,Object>>();
		page=1;
		GetData();
		super.onResume();
	}
}
