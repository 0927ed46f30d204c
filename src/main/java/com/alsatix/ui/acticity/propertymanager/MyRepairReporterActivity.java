/*
 * Shows the user's repair orders as a list that grows page by page as the user scrolls. GetData
 * posts a signed request built from the current page and the ids stored under cell_id and
 * member_id. It parses each result into a row map, appends it to mList and binds a new adapter
 * over the whole list. The scroll callbacks record the visible window, and when scrolling stops
 * with the row just past the data in view, page is incremented and GetData runs again. The page
 * counter is rolled back on an empty page, a failure or no network. Tapping a row opens
 * ReportMessageActivity for that row's repairWorkId.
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
import com.alsatix.ui.adapter.MyRepaireReporterAdapter;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ZDevMD5Utils;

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

public class MyRepairReporterActivity extends BaseActivity  {
	
	/**
	 * Collects every parsed row across all pages, keyed date, status, repairWorkId and connect;
	 * list positions index straight into it.
	 */
	List<Map<String , Object>> mList = new ArrayList<Map<String,Object>>();
	Context mContext;
	MyRepaireReporterAdapter adapter;
	ListView listView;
	/**
	 * Sent as pageNumbers; it starts at 1 and changes only through the scroll trigger and the
	 * rollbacks in GetData.
	 */
	int page = 1;
	Button btnMone;
	//声明底部可视总数
		private int visibleItemCount;
		//获取最后一项可视索引号
		private int visibleLastIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myrepairreporter);
		Initview();
		GetData();
	}

	private void Initview() {
		mContext = this;
		this.setTitle("我的报修单");
		listView = (ListView)findViewById(R.id.list);
		ListviewCannelbg(listView);
		listView.setOnScrollListener(this);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		btnMone = (Button)listsetFoot(listView).findViewById(R.id.btn_mone_date);
		btnMone.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent it = new Intent(mContext , ReportMessageActivity.class);
				// arg2 is the tapped position, used directly as an index into mList; the id is
				// passed as a string extra named id.
				it.putExtra("id", "" + mList.get(arg2).get("repairWorkId"));
				startActivity(it);
			}
		});
	}
	/**
	 * 联网获取 更多数据
	 */
	private void GetData() {
		if (NetworkUtil.isOnline(mContext)){
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "YOUR_ACCESS_ID");
			map.put("countPerPages", "10");
			map.put("pageNumbers", "" + page);
			map.put("cellId", SharedPreferencesConfig.getStringConfig(mContext,
					"cell_id"));
			map.put("userId", SharedPreferencesConfig.getStringConfig(mContext,
					"member_id"));
			// PJ and getMd5 both take the same map, so any parameter added to map is sent in the
			// query and also goes into the sign value.
			String url = Constant.Repairpage + "&" + ZDevMD5Utils.PJ(map)
					+ "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			System.out.println("报修单列表" + url);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					
					super.onStart();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					System.out.println("报修单列表" +new String (responseBody));
					try {
						JSONObject object = new JSONObject(
								new String(responseBody));
						JSONObject data = new JSONObject(object.getString("data"));
						JSONArray array = data.getJSONArray("resultsList");
						// An empty resultsList means the requested page has no data, for example
						// page 3 coming back empty sets page back to 2, so the next bottom scroll
						// asks for page 3 again.
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();

								map.put("date",
										TimetoData(array.getJSONObject(i).getString("starttimeStamp")));
								map.put("status", array.getJSONObject(i).getString("stateName"));
								map.put("repairWorkId", array.getJSONObject(i).getString("repairWorkId"));
								map.put("connect",
										array.getJSONObject(i).getString("repairContent"));
								mList.add(map);
							}
								// A fresh adapter over the whole mList replaces the old one, so
								// earlier pages stay listed; the selection below equals the first
								// visible position from the last onScroll, e.g. 7 rows visible
								// ending at 10 gives 10 - 7 + 1 = 4.
								adapter = new MyRepaireReporterAdapter(mContext);
								adapter.setList(mList);
								listView.setAdapter(adapter);
								// 重新设置适配器后 保持加载前的滚动位置
								listView.setSelection(visibleLastIndex
										- visibleItemCount + 1);

						} else {
							// 没有更多数据 把page号还原回去
							page--;
							showToast( "没有数据了");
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
					// The rollback stops at 1 so a failed first load leaves page at 1, while a
					// later failure lets the next bottom scroll retry the same page.
					if (page > 1) page--;
				}
			});
		}else{
			showNoNet();
			if (page > 1) page--;
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Last visible position, e.g. first visible 4 with 7 rows shown gives 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// No scroll-driven load happens until a first successful page has created the adapter.
		if(adapter != null){
			int itemsLastIndex = adapter.getCount() - 1;
			// lastIndex is adapter.getCount(), one past the last data row: with 10 rows, stopping
			// with position 10 as the last visible one requests the next page.
			int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			// 当滚动到底部时 在访问网络获取更多数据
				page++;
			GetData();
		}
	}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
