/*
 * Shows a paged list of the stored member's group-buy entries, ten per request. onCreate sets up
 * the list and its hidden footer, then fetches page 1. Each successful response appends rows to
 * mList, rebuilds the adapter over the whole list and scrolls back near the earlier position.
 * onScroll records the last visible index, and when scrolling stops on the footer row,
 * onScrollStateChanged advances page and calls GetData again. Tapping a row opens one of two
 * detail screens, chosen by the row's type value.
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
import com.alsatix.ui.acticity.affordableroup.EveryDayGroup;
import com.alsatix.ui.acticity.affordableroup.HotGroupActivity;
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

public class MyGroupBuyActivity extends BaseActivity
{
	Context mContext;
	ListView listView;
	GroupBuyAdapter adapter;
	Button btnMone;
	/**
	 * Accumulates rows across all pages; the click handler indexes it by list position, so its
	 * order must match what the adapter shows.
	 */
	List<Map<String, Object>> mList=new ArrayList<Map<String,Object>>();
	/**
	 * Sent as pageNumbers; incremented before each load-more request and decremented after an
	 * empty or failed result, so the next scroll retries the same page.
	 */
	int page=1;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mygroupbuy_layout);
		Initview();
		GetData();
	}
	private void GetData()
	{
		// LinkedHashMap keeps insertion order, so the parameters are joined into the URL in the
		// order they are put here; the same map feeds both PJ and the signature.
		LinkedHashMap<String,String> Params = new LinkedHashMap<String,String>();
		Params.put("accessId", "YOUR_ACCESS_ID");
		Params.put("countPerPages", "10");
		Params.put("pageNumbers", page+"");
		Params.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext,"member_id"));
		if(NetworkUtil.isOnline(mContext))
		{
			AsyncHttpClient client = new AsyncHttpClient();
			// The URL is the endpoint, then the joined parameters, then a sign value that getMd5
			// computes from a key and the same map.
			String url = Constant.JoinEDGroup + "&" + ZDevMD5Utils.PJ(Params) + "&sign="+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", Params);
			System.out.println("已经参加的团购列表"+url);
			client.post(url, new AsyncHttpResponseHandler()
			{
				@Override
				public void onStart()
				{
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
				{
					System.out.println(new String(responseBody));
					try
					{
						// The data field is read as a string and parsed again into an object
						// holding resultsList; a missing key throws JSONException, which is only
						// printed, leaving page unchanged.
						JSONObject jsonshop = new JSONObject(new String(responseBody));
						JSONObject jsonShop = new JSONObject(
								jsonshop.getString("data"));
						JSONArray jsshopList = jsonShop
								.getJSONArray("resultsList");
						if (jsshopList.length() > 0)
						{
							for (int i = 0; i < jsshopList.length(); i++)
							{
								Map<String,Object>map=new HashMap<String, Object>();
					String couponName=jsshopList.getJSONObject(i).getString("title");
						String couponId =	jsshopList.getJSONObject(i).getString("groupId");
				String 	des=jsshopList.getJSONObject(i).getString("des");
			String money=jsshopList.getJSONObject(i).getString("price");
			
			String img=jsshopList.getJSONObject(i).getString("imgFull");
			String people_num=jsshopList.getJSONObject(i).getString("joinCount");
				map.put("money", money);
				map.put("name", couponName);
				map.put("id", couponId);
				map.put("miaoshu", des);
				map.put("img", img);
				map.put("people_num", people_num);
				map.put("type", jsshopList.getJSONObject(i).getString("isHot"));//0为开团1为热团
				mList.add(map);
							}
							// A new adapter over the whole accumulated list replaces the old one
							// on every page, which resets the scroll position.
							adapter=new GroupBuyAdapter(mContext);
							adapter.setList(mList);
							listView.setAdapter(adapter);
							// Restores the view near where it was: with last visible index 10 and
							// 6 visible rows it selects row 5, the first row that was on screen.
							listView.setSelection(visibleLastIndex - visibleItemCount + 1);
						} else
						{
							page--;
							showToast("没有数据了");
						}
					}catch (JSONException e) 
					{
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
				{
					if (page > 1) page--;
					showToast("获取失败");
				}
			});
		}else
		{
			if (page > 1) page--;
			showToast("当前无网络连接");
		}
	}

	private void Initview()
	{
		mContext=this;
		setTitle("我的团购");
		listView=(ListView)findViewById(R.id.list);
		ListviewCannelbg(listView);
		listView.setOnScrollListener(this);
		listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		btnMone=(Button)listsetFoot(listView).findViewById(R.id.btn_mone_date);
		btnMone.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
			{
				// Both checks run independently, and any type other than "0" or "1" leaves the tap
				// with no effect.
				if((mList.get(arg2).get("type")+"").equals("0"))
				{
					Intent intent=new Intent(mContext,EveryDayGroup.class);
					intent.putExtra("group_id", mList.get(arg2).get("id")+"");
					startActivity(intent);
				}
				if((mList.get(arg2).get("type")+"").equals("1"))
				{
					Intent intent=new Intent(mContext,HotGroupActivity.class);
					intent.putExtra("groupId", mList.get(arg2).get("id")+"");
					startActivity(intent);
				}
			}
		});
	}
	private int visibleItemCount; // 当前窗口可见项总数  
	private int visibleLastIndex = 0; // 最后的可视项索引 
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
		// Cached for the footer check in onScrollStateChanged and for the scroll restore in
		// onSuccess.
		this.visibleItemCount = visibleItemCount;  
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int status) 
	{
		if(adapter!=null)
		{
			 int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引  
		        int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项  
				// With 10 rows, lastIndex is 10, the footer's position, so a load starts only when
				// scrolling stops with the footer as the last visible item.
				if (status == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex) 
				{
					page++;
					GetData();
				}
		}
	}

}
