package com.alsatix.ui.acticity.propertymanager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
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
 * 物业缴费：未缴账单列表（只显示，不支付）
 */
public class PropertyJiaoFeiActivity extends BaseActivity {

	ListView listView = null;
	PayAdapter adapter = null;
	Context mContext = null;
	List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	Button btnMone = null;
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuyejiaofei);
		Initview();
		GetData();
	}

	private void Initview() {
		mContext = this;
		setTitle("物业缴费");
		listView = (ListView) findViewById(R.id.list);
		ListviewCannelbg(listView);
		listView.setOnScrollListener(this);
		btnMone = (Button) listsetFoot(listView).findViewById(R.id.btn_mone_date);
		btnMone.setVisibility(View.GONE);
	}

	/**
	 * 参数同物业管家里的账单角标请求（stateId 0：未缴），另带本户的小区和房号，按页取
	 */
	private void GetData() {
		if (NetworkUtil.isOnline(mContext)) {
			LinkedHashMap<String, String> mmap = new LinkedHashMap<String, String>();
			mmap.put("accessId", "10000001");
			mmap.put("countPerPages", "10");
			mmap.put("pageNumbers", page + "");
			mmap.put("stateId", "0");
			mmap.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
			mmap.put("numberId", SharedPreferencesConfig.getStringConfig(mContext, "room_id"));
			String url = Constant.SearchZhangdan + "&" + ZDevMD5Utils.PJ(mmap) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_SECRET", mmap);
			System.out.println("账单地址" + url);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					System.out.println("账单信息" + new String(responseBody));
					try {
						JSONObject all = new JSONObject(new String(responseBody));
						JSONArray resultList = new JSONObject(all.getString("data")).getJSONArray("resultsList");
						if (resultList.length() > 0) {
							for (int i = 0; i < resultList.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("title", resultList.getJSONObject(i).getString("title"));
								map.put("money", resultList.getJSONObject(i).getString("money"));
								map.put("date", resultList.getJSONObject(i).getString("starttimeStamp"));
								mList.add(map);
							}
							adapter = new PayAdapter();
							listView.setAdapter(adapter);
							listView.setSelection(visibleLastIndex - visibleItemCount + 1);
						} else {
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
				}
			});
		} else {
			showNoNet();
		}
	}

	class PayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.paymessage_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.title)).setText(mList.get(position).get("title") + "");
			((TextView) convertView.findViewById(R.id.data)).setText(TimetoData(mList.get(position).get("date") + ""));
			((TextView) convertView.findViewById(R.id.moneynum)).setText("¥" + mList.get(position).get("money"));
			return convertView;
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
		if (adapter != null) {
			// 加上底部的 loadMoreView 项
			int lastIndex = adapter.getCount();
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
				page++;
				GetData();
			}
		}
	}
}
