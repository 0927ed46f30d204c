/*
 * Shows the signed-in member's points history and running total. onCreate fills the header views
 * from stored preferences, then GetData posts a signed, paged request. Each successful response
 * appends its rows to mList, adds their points to alljifen and binds a fresh adapter. onScroll
 * records which rows are on screen, and onScrollStateChanged uses that to request the next page
 * when the list settles on its footer row, until an empty page sets havedata. page is raised
 * before each follow-up request and lowered again when a request returns nothing or fails.
 */
package com.alsatix.ui.acticity.personcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.adapter.MyJifenAdapter;
import com.alsatix.ui.views.CircleImageView;
import com.alsatix.utils.CircleImage;
import com.alsatix.utils.FileService;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ZDevMD5Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyIntegralActivity extends BaseActivity {
	CircleImageView Head;
	TextView name, phone;
	Button btnMone;
	Context mContext;
	TextView currentjifen;
	ListView listView;
	/**
	 * Accumulates rows from every loaded page and is never cleared, so each new adapter shows all
	 * pages loaded so far.
	 */
	List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	MyJifenAdapter adapter;
	int page = 1;
	/**
	 * Sum of every "integral" value parsed so far across all pages, shown truncated to an int:
	 * 12.7 displays as 12.
	 */
	double alljifen = 0;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	/**
	 * "0" while more pages may exist; set to "1" once a page comes back with no rows, which stops
	 * further loads from the scroll handler.
	 */
	String havedata = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myjifen);
		Initview();
		GetData();
	}

	private void GetData() {
		Map<String, String> map = new HashMap<String, String>();

		map.put("accessId", "10000001");
		map.put("countPerPages", "1000");
		map.put("pageNumbers", page+"");
		map.put("regUserId",SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
		if (NetworkUtil.isOnline(mContext)) {
			AsyncHttpClient client = new AsyncHttpClient();
			// The query is the parameter map joined as a string, with a sign value computed over
			// the same map appended.
			String pinjie = Constant.MyJifen + "&" + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			System.out.println("积分地址" + pinjie);
			client.post(pinjie, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					Showloading();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					System.out.println("我的积分" + new String(responseBody));
					if (hDialog != null) {
						Dissloading();
					}
					// An empty CheckJson result counts as no data: the page counter is rolled
					// back, so the next scroll asks for the same page again.
					if(!CheckJson(responseBody).equals("")){
					try {
						JSONObject o = new JSONObject(new String(responseBody));
						JSONObject d = new JSONObject(o.getString("data"));
						JSONArray array = d.getJSONArray("resultsList");
						if (array.length() == 0) {
							havedata = "1";
						}
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							String time=array.getJSONObject(i).getString("starttimeStamp");
							String jifen=array.getJSONObject(i).getString("integral");
							alljifen+=Double.valueOf(jifen);
							map.put("date",time);
							map.put("num",jifen);
							map.put("connect",array.getJSONObject(i).getString("remark"));
							mList.add(map);
						}
						int alljf = (int) alljifen;
						currentjifen.setText(alljf + "");
						adapter = new MyJifenAdapter(mContext);
						adapter.setList(mList);
						listView.setAdapter(adapter);
						// Restores the scroll position after the adapter is replaced: with
						// firstVisibleItem 3 and 4 rows visible, visibleLastIndex is 6 and the
						// selection becomes 6 - 4 + 1 = 3.
						listView.setSelection(visibleLastIndex - visibleItemCount + 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}}else{
						
							page--;
							showToast("没有数据");
						
					}
					super.onSuccess(statusCode, headers, responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					showToast("没有数据");
					// Undoes the increment made by the scroll handler, so the failed page is
					// requested again next time.
					page--;
					GetFail();
					if (hDialog != null) {
						Dissloading();
					}
				}
			});
		} else {
			showNoNet();
			if (hDialog != null) {
				Dissloading();
			}
		}
	}

	private void Initview() {
		mContext = this;
		setTitle("我的积分");
		page = 1;
		Head = (CircleImageView) findViewById(R.id.head);
		name = (TextView) getView(R.id.name);
		phone = (TextView) getView(R.id.phone);
		currentjifen = (TextView) getView(R.id.current_jifen);
		listView = (ListView) findViewById(R.id.list);
		listView.setSelector(R.drawable.list_cannelbg);
		listView.setOnScrollListener(this);
		listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// The footer added here is one extra row after the data, which is why the scroll handler
		// compares against adapter.getCount() rather than count minus one.
		btnMone = (Button) listsetFoot(listView).findViewById(R.id.btn_mone_date);
		btnMone.setVisibility(View.GONE);
		// 从文件中读取头像
		FileService fs = new FileService();
		// A locally saved avatar is used when present; otherwise the stored head image URL is
		// loaded.
		Bitmap bt = fs.readPhoto("DDJHead");
		if (bt != null) {
			Head.setImageBitmap(CircleImage.toRoundBitmap(bt));
		} else {
			imageLoader.displayImage(SharedPreferencesConfig.getStringConfig(mContext, "user_head"), Head, options);
		}
		name.setText(SharedPreferencesConfig.getStringConfig(mContext, "user_name"));
		phone.setText(SharedPreferencesConfig.getStringConfig(mContext, "phone"));
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Both values are kept for the load-more check and for the scroll restore after rebinding.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (adapter != null) {
			int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
			int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
			// With 5 data rows the footer sits at index 5, so a load starts only when the list
			// comes to rest with visibleLastIndex 5.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
				// page rises even when havedata is "1" and no request is made.
				page++;
				if (havedata.equals("0")) {
					GetData();
				} else {
					showToast("没有数据了");
				}
			}
		}
	}
	/**
	 * Sorts the given list in place by its "date" string in descending lexical order and returns
	 * the same list; an empty list is returned untouched. Each "date" value must be a String or
	 * the cast fails.
	 */
	public List<Map<String, Object>> paixu(List<Map<String, Object>> dataList){
		 if(!dataList.isEmpty()){
		  Collections.sort(dataList,new Comparator<Map<String, Object>>() {
		   public int compare(Map<String, Object> o1, Map<String, Object> o2) {
		    
		    //按字典序降序排列
		     return ((String) o2.get("date")).compareTo((String) o1.get("date")); 
		   }
		  });
		 }
		    return dataList;
		}
	}
