/*
 * Lists the member's own help posts in a grid, reloading from page 1 each time the activity
 * resumes and appending further pages when AutoLoadListener fires its callback. GetData sends a
 * signed request with fixed filter and sort values plus the stored cell and member ids, maps each
 * result into a row map, and rebuilds the adapter over the whole list. haveshuju stops further
 * page requests once a page comes back empty, and page is rolled back after empty, error-state or
 * failed responses. A publish button opens PublishTwoActivity in help mode, and tapping an item
 * opens HelpMesssageActivity with its id and raw JSON.
 */
package com.alsatix.ui.acticity.personcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.acticity.help.HelpMesssageActivity;
import com.alsatix.ui.adapter.HelpAdapter;
import com.alsatix.ui.views.Advertisements;
import com.alsatix.ui.views.AutoLoadListener;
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

/**
 * 我的帮帮忙(自己发的)
 */
public class MyHelpActivity extends BaseActivity
{
	Context mContext;
	GridView listView;
	Button btnMone;
	/**
	 * Created fresh in onResume, so it is null until the first resume; response callbacks append
	 * to whichever list is current at that moment.
	 */
	List<Map<String, Object>> mList;
	HelpAdapter adapter;
	int page=1;
	private int visibleItemCount; // 当前窗口可见项总数  
	private int visibleLastIndex = 1; // 最后的可视项索引 
	/**
	 * Cleared when an empty page arrives; while it is false the auto-load callback only shows a
	 * toast instead of requesting.
	 */
	boolean haveshuju=true;
	private LayoutInflater inflater;
	private LinearLayout llAdvertiseBoard;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhelp_activity);
		RequestManager.init(this);
		inflater = LayoutInflater.from(this);
		Inintview();
	}
	private void Inintview()
	{
		mContext=this;
		llAdvertiseBoard = (LinearLayout) findViewById(R.id.llAdvertiseBoard);
		((TextView)findViewById(R.id.title_txt)).setText("帮帮忙");
		((TextView)findViewById(R.id.fabu)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent=new Intent(mContext, PublishTwoActivity.class);
				intent.putExtra("publish", "help");
				startActivity(intent);
			}
		});
		listView=(GridView)findViewById(R.id.list);
		GridetviewCannelbg(listView);
		// The url argument is ignored; each callback either requests the next page or reports that
		// no more data exists.
		AutoLoadListener.AutoLoadCallBack callBack=new AutoLoadListener.AutoLoadCallBack()
		{
			@Override
			public void execute(String url)
			{
				if(haveshuju)
				{
					page++;
					GetData();
				}else
				{
					showToast("没有数据了");
				}
			}
		};
		AutoLoadListener autoLoadListener=new AutoLoadListener(callBack);
		listView.setOnScrollListener(autoLoadListener);
		//点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
			{
				Intent intent=new Intent(mContext,HelpMesssageActivity.class);
				// Reads the item from the adapter, not from mList, so the extras come from
				// whatever row the grid shows at that position.
				intent.putExtra("id", ((Map<String, Object>) arg0.getItemAtPosition(arg2)).get("id")+"");
				// The message value is the row's JSONObject, so appending "" passes its JSON text
				// to the detail screen.
				intent.putExtra("message", ((Map<String, Object>) arg0.getItemAtPosition(arg2)).get("message")+"");
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		// Resetting list, page and flag on every resume means returning from the publish or detail
		// screens reloads from page 1 and drops earlier pages.
		mList=new ArrayList<Map<String,Object>>();
		page=1;
		haveshuju=true;
		GetData();
		super.onResume();
	}

	private void GetData()
	{
		if(NetworkUtil.isOnline(mContext))
		{
			// HashMap gives no fixed key order, but the same map instance feeds both PJ and
			// getMd5.
			Map<String,String> Params = new HashMap<String,String>();
			Params.put("accessId", "YOUR_ACCESS_ID");
			Params.put("countPerPages", "10");
			Params.put("pageNumbers", page+"");
			Params.put("sort", "starttime-desc");
			Params.put("stateId", "0");
			Params.put("typeId", "0");
			Params.put("cellId", SharedPreferencesConfig.getStringConfig(mContext,"cell_id"));
			Params.put("userId", SharedPreferencesConfig.getStringConfig(mContext,"member_id"));
			Params.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext,"member_id"));
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.Publish_Thrid+ "&" + ZDevMD5Utils.PJ(Params) + "&sign="+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", Params);
			System.out.println("帮帮忙地址"+url);
			client.post(url, new AsyncHttpResponseHandler()
			{
				@Override
				public void onStart() 
				{
					// The loading dialog shown here is dismissed on both the success and failure
					// paths whenever hDialog is non-null.
					Showloading();
					super.onStart();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
				{
					System.out.println("帮帮忙"+new String(responseBody));
					if (hDialog!=null) {
						Dissloading();
					}
					try
					{
						JSONObject jsonhead = new JSONObject(new String(responseBody));
						String header = jsonhead.getString("header");
						JSONObject head = new JSONObject(header);
						String state = head.getString("state");
						// Only a header state of "0000" counts as success; any other state shows a
						// toast and rolls page back if it is above 1.
						if (state.equals("0000"))
						{
							JSONObject json = new JSONObject(jsonhead.getString("data"));
							JSONArray jsonlist = json.getJSONArray("resultsList");
							// An empty page still falls through to rebuild the adapter over the
							// existing rows, while page is undone and auto-loading is switched
							// off.
							if (jsonlist.length() == 0)
							{
								page--;
								haveshuju=false;
								showToast("没有数据了");
							}
							for (int i = 0; i < jsonlist.length(); i++)
							{
								Map<String,Object>map=new HashMap<String,Object>();
								// The author name comes from the stored user_name rather than the
								// response, since every listed post belongs to this member.
								map.put("name", SharedPreferencesConfig.getStringConfig(mContext,"user_name"));
								map.put("connect", jsonlist.getJSONObject(i).getString("content"));
								map.put("date", jsonlist.getJSONObject(i).getString("starttime"));
								map.put("dasahng",jsonlist.getJSONObject(i).getString("heartCount"));
								map.put("collection", jsonlist.getJSONObject(i).getString("isHeart"));
								map.put("pinglun", jsonlist.getJSONObject(i).getString("replyCount"));
								map.put("message", jsonlist.getJSONObject(i));
								map.put("id", jsonlist.getJSONObject(i).getString("topicId"));
								// One or two images use the first imgUrlFull and three use the
								// second, so an imgList of 3 gives index 1; with four or more no
								// img is set. The loop repeats the same put per image, and a
								// missing imgUrlFull is swallowed, leaving img unset.
								JSONArray array = ((JSONObject)jsonlist.opt(i)).getJSONArray("imgList");
								for (int j = 0; j < array.length(); j++) {
									try {
										if (array.length() == 1 || array.length() == 2) {
											map.put("img", array.getJSONObject(0).getString("imgUrlFull"));
										}
										if (array.length() == 3) {
											map.put("img", array.getJSONObject(1).getString("imgUrlFull"));
										}
									} catch (Exception e) {
									}
								}

								mList.add(map);
							}
							adapter=new HelpAdapter(mContext);
							adapter.setList(mList);
							listView.setAdapter(adapter);
						} else
						{
							if (hDialog!=null) {
								Dissloading();
							}
							showToast("没有数据！");
							if (page > 1) page--;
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
					GetFail();
					if (hDialog!=null) {
						Dissloading();
					}
					// haveshuju stays true after a failure, so the next auto-load retries the same
					// page number.
					if (page > 1) page--;
				}
			});
		}else
		{
			showToast("当前无网络连接");
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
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
		}
	}
	
	/**
	 * 获取轮播图
	 */
	private void GetLunbo()
	{
		// Uses a 5-second timeout, maps each data entry to a {"head_img": url} object, skips
		// entries whose imgUrlFull cannot be read, and passes the list to one Advertisements view
		// with 3000 as its interval argument.
		if(NetworkUtil.isOnline(mContext))
		{
			Map<String,String> Params = new HashMap<String,String>();
			Params.put("typeId", 1141856653531200L+""); 
			Params.put("accessId", "YOUR_ACCESS_ID");
			Params.put("cellId", SharedPreferencesConfig.getStringConfig(mContext,"cell_id"));
			Params.put("timeCon", "1");
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.Guanggao+ "&" + ZDevMD5Utils.PJ(Params) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", Params);
			client.setTimeout(5000);
			System.out.println("广告"+url);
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
						JSONObject jo = new JSONObject(new String(responseBody));
						JSONArray array= jo.getJSONArray("data");
						JSONArray array_lunbo = new JSONArray();
						for (int i = 0; i < array.length(); i++)
						{
							try {
								JSONObject jsonObject_url = new JSONObject();
								jsonObject_url.put("head_img", array.getJSONObject(i).getString("imgUrlFull"));
								array_lunbo.put(jsonObject_url);
							} catch (Exception e) {
							}
						
						}
						// Tests the source array, not array_lunbo, and each successful call
						// appends another view to llAdvertiseBoard.
						if(array.length() != 0){
							llAdvertiseBoard.addView(new Advertisements(mContext, true,
									inflater, 3000).initView(array_lunbo));
						}
					}catch (JSONException e) 
					{
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error)
				{
				}
			});
		}else
		{
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}
	}
}
