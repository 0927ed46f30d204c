/*
 * Lists the member's coupons, ten per page, and opens a coupon's detail screen on tap. onCreate
 * wires the list and loads page 1. GetData runs only when online; it signs the ordered parameters,
 * posts them and appends each result to the shared mList before binding a new MyCoupoponAdapter. A
 * hidden footer row follows the data, and an idle scroll that shows the footer's position asks for
 * the next page; an empty page steps the counter back.
 */
package com.alsatix.ui.acticity.personcenter;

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
import com.alsatix.ui.adapter.MyCoupoponAdapter;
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

public class MyCouponsActivity extends BaseActivity {
  ListView listView;
  Context mContext;
  /**
   * Created once with the activity and never cleared, so each loaded page appends to the rows
   * already shown.
   */
  List<Map<String, Object>> mList =new ArrayList<Map<String,Object>>();
  MyCoupoponAdapter adapter;
  Button btnMone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycoupon_layout);
		Initview();
		GetData();
	}
	/**
	 * One-based page number; onScrollStateChanged raises it and an empty response lowers it again.
	 */
	int page=1;
	private void GetData() {
		// Key order here is the order signed and sent, and differs from the collection screen,
		// which places regUserId second.
		LinkedHashMap<String, String>map = new LinkedHashMap<String, String>();
		map.put("accessId", "YOUR_ACCESS_ID");
		map.put("countPerPages", "10");
		map.put("pageNumbers", page+"");
		map.put("regUserId",SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
		// When offline no request is sent and only a toast appears.
		if(NetworkUtil.isOnline(mContext)){
			AsyncHttpClient client =new AsyncHttpClient();
			String url=Constant.ListYhq+"&"+
					ZDevMD5Utils.PJ(map)
					+"&sign="+ZDevMD5Utils.getMd5("YOUR_SIGN_KEY",map);
			System.out.println("优惠券列表"+url);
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
						JSONObject object=new JSONObject( new String(responseBody));
						// A missing field stops the loop here; rows added before it stay in mList,
						// but no adapter is bound for this response.
						try {
							JSONObject objectData=new JSONObject(object.getString("data"));
							JSONArray array =objectData.getJSONArray("resultsList");
							
							if(array.length()>0){
							for(int i=0;i<array.length();i++){
								// Each coupon becomes a row with keys date, title, id and connect,
								// which the adapter and the click handler read.
								Map<String, Object> map=new HashMap<String, Object>();
								String couponName=array.getJSONObject(i).getString("couponName");
								String couponId=array.getJSONObject(i).getString("couponId");
								String des=array.getJSONObject(i).getString("des");
								String starttime=array.getJSONObject(i).getString("starttimeStamp");
								map.put("date", starttime);
								map.put("title", couponName);
								map.put("id", couponId);
								map.put("connect", des);
								mList.add(map);
							}
							adapter =new MyCoupoponAdapter(mContext);
							adapter.setList(mList);
							listView.setAdapter(adapter);
							// Keeps the first previously visible row on screen after the new
							// adapter replaces the old one.
							listView.setSelection( visibleLastIndex-visibleItemCount+1);
							}else{
								// An empty page rolls back the increment so a later scroll
								// requests the same page again.
								page--;
								showToast("没有数据了");
							}
						} catch (Exception e) {
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
				}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast("获取失败");
			}
			});
		}else{
			showToast("当前无网络连接");
		}
	}
	private void Initview() {
		mContext = this;
		setTitle("我的优惠券");
		listView = (ListView) findViewById(R.id.list);
		ListviewCannelbg(listView);
		listView.setOnScrollListener(this);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// The footer view's button is hidden; the footer row still takes the list position after
		// the last coupon.
		btnMone = (Button) listsetFoot(listView).findViewById(R.id.btn_mone_date);
		btnMone.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int i,
					long arg3) {
				Intent intent =new Intent(mContext,MyCouponsMessageActivity.class);
				// The position indexes mList directly, since the data rows come before the footer.
				intent.putExtra("couponId", mList.get(i).get("id")+"");
				startActivity(intent);
			}
		});
	}
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount;// 当前窗口可见项总数

	@Override
	 public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		 
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	 }
	 @Override
	 public void onScrollStateChanged(AbsListView view, int scrollState) {
		 // The adapter is null until the first page binds, so scrolling before that never requests
		 // more.
		 if(adapter!=null){
			 int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
			 // The footer sits one past the last data row, e.g. 10 coupons give itemsLastIndex 9
			 // and lastIndex 10, the footer's position.
			 int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
			 if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
				 page++;
				 GetData();
			 }
		 }
	 }
}
