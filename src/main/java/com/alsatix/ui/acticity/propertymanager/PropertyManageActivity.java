/*
 * Builds the property-manager home screen. After the layout is inflated and the views are bound,
 * it fires five signed POST requests that fill a notice headline, an advert carousel and three
 * count badges, and it wires four menu tiles to their detail screens. Each request follows the
 * same pattern: check connectivity, put parameters in a map, append the query string from
 * ZDevMD5Utils.PJ plus a sign computed over the same map, post with a new AsyncHttpClient, and
 * parse the JSON "data" field in onSuccess. The callbacks write to the view fields set in
 * Initview, so Initview must run before any request starts.
 */
package com.alsatix.ui.acticity.propertymanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.views.Advertisements;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ToastManager;
import com.alsatix.utils.ZDevMD5Utils;
import com.example.adrotatorcomponent.volley.RequestManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 物业管家
 *
 */

public class PropertyManageActivity extends BaseActivity{
	
	/**
	 * Menu tiles bound in Initview and given listeners in addlisten; the id of each tile picks the
	 * screen that MenuClickListener opens.
	 */
	LinearLayout WYjiaofei = null;
	LinearLayout GZbaoxiu = null;
	LinearLayout WYtongzhi = null;
	LinearLayout KDtongzhi = null;
	
	Context mContext = null;
	TextView text_Notice = null;
	TextView text_pay = null;
	
	/**
	 * Badges showing pending counts; each is hidden when its request reports a totalRecord of "0".
	 */
	TextView text_jiaofei = null;
	TextView text_baoxiu = null;
	TextView text_kuaidi = null;
	
	/**
	 * Receives the advert carousel built in GetLunbo, and only when the advert response is
	 * non-empty.
	 */
	private LinearLayout llAdvertiseBoard;
	private LayoutInflater inflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.wuyemanage);
		RequestManager.init(this);
		inflater = LayoutInflater.from(this);
		// Initview sets mContext and every view field, so it must come before addlisten and the
		// requests, which read mContext for the connectivity check and preferences and touch the
		// views in their callbacks.
		Initview();
		
		addlisten();
	    // The five requests run asynchronously and can finish in any order. Each success callback
	    // writes only its own view, so their order does not matter.
	    GetData();
	    GetLunbo();
	    
	    GetJiaoFeiNum();
	    GetBaoxiuNum();
	    GetKuaidiNum();
	}
	
	/**
	 * Fetches the express-parcel count for the cell id and phone number stored in preferences and
	 * shows it on text_kuaidi. Only totalRecord is read, so the page size does not change what
	 * appears. On failure it shows a toast rather than calling GetFail.
	 */
	private void GetKuaidiNum(){
		if(NetworkUtil.isOnline(mContext)){
			LinkedHashMap<String, String> mmap = new LinkedHashMap<String, String>();
		    mmap.put("accessId", "10000001");
		    mmap.put("countPerPages", "10");
		    mmap.put("pageNumbers", "1");//第几页
		    mmap.put("stateId", "0");
		    mmap.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
		    mmap.put("mobileNo", SharedPreferencesConfig.getStringConfig(mContext, "phone"));
		    AsyncHttpClient client = new AsyncHttpClient();
			// The same map feeds both the query string and the sign, so a parameter must be put
			// into mmap before this line to be both sent and signed.
			String url = Constant.Kuaidi + "&" + ZDevMD5Utils.PJ(mmap) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_SECRET", mmap);
			System.out.println("快递地址"+url);
			client.post(url, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					System.out.println("快递地址"+new String(responseBody));
					try {
						JSONObject result = new JSONObject(new String(responseBody));
						JSONObject data  = new JSONObject(result.getString("data"));
						// totalRecord is compared as a string: "0" hides the badge, while any
						// other value, e.g. "3", becomes the badge text and makes the badge
						// visible. A missing "data" or "totalRecord" throws a JSONException, which
						// is only printed, so the badge keeps its previous state.
						if(data.getString("totalRecord").equals("0")){
							text_kuaidi.setVisibility(View.GONE);
						}else{
							text_kuaidi.setText(data.getString("totalRecord"));
							text_kuaidi.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					showToast("获取失败");
				}
			});
		}else{
			showNoNet();
		}
	}
	
	/**
	 * Fetches the repair-order count for the cell and member id, asking for states "0,1" with one
	 * record per page because only totalRecord is used. The result drives text_baoxiu in the same
	 * way as the express badge.
	 */
	private void GetBaoxiuNum(){
		if(NetworkUtil.isOnline(mContext)){
			// Unlike the LinkedHashMap used by the other requests, a HashMap gives no defined
			// iteration order for the parameters.
			Map<String, String> mmap = new HashMap<String, String>();
		    mmap.put("accessId", "10000001");
		    mmap.put("countPerPages", "1");
		    mmap.put("pageNumbers", "1");//第几页
		    mmap.put("stateId", "0,1");
		    mmap.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
		    mmap.put("userId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
		    String url = Constant.Repairpage + "&" + ZDevMD5Utils.PJ(mmap) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_SECRET", mmap);
	    	System.out.println("报修单列表"+url);
	    	AsyncHttpClient client = new AsyncHttpClient();
	    	client.post(url, new AsyncHttpResponseHandler(){
	    		@Override
	    		public void onStart() {
	    			super.onStart();
	    		}
	    		@Override
	    		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	    			System.out.println("报修单列表"+new String(responseBody));
	    			try {
	    				JSONObject result = new JSONObject(new String(responseBody));
	    				JSONObject data  = new JSONObject(result.getString("data"));
	    				if(data.getString("totalRecord").equals("0")){
	    					text_baoxiu.setVisibility(View.GONE);
	    				}else{
	    					text_baoxiu.setText(data.getString("totalRecord"));
	    					text_baoxiu.setVisibility(View.VISIBLE);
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
		}else{
			showNoNet();
		}
	}
	
	/**
	 * Shows the count of bills in state "0" on text_jiaofei. Only accessId, the paging values and
	 * the state are sent, with no cell or user parameter.
	 */
	private void GetJiaoFeiNum(){
		if(NetworkUtil.isOnline(mContext)){
			LinkedHashMap<String, String> mmap = new LinkedHashMap<String, String>();
		    mmap.put("accessId", "10000001");
		    mmap.put("countPerPages", "1");
		    mmap.put("pageNumbers", "1");//第几页
		    mmap.put("stateId", "0");
		    String url = Constant.SearchZhangdan + "&" + ZDevMD5Utils.PJ(mmap) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_SECRET", mmap);
		    System.out.println("账单地址"+url);
		    AsyncHttpClient client = new AsyncHttpClient();
		    client.post(url, new AsyncHttpResponseHandler(){
		    	@Override
		    	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		    		System.out.println("账单信息"+new String(responseBody));
		    		try {
		    			JSONObject result = new JSONObject(new String(responseBody));
		    			JSONObject data  = new JSONObject(result.getString("data"));
		    			if(data.getString("totalRecord").equals("0")){
		    				text_jiaofei.setVisibility(View.GONE);
		    			}else{
		    				text_jiaofei.setText(data.getString("totalRecord"));
		    				text_jiaofei.setVisibility(View.VISIBLE);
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
		}else{
			showNoNet();
		}
	}

	/**
	 * Loads the first page of notices for the cell and puts the title of the first entry into
	 * text_Notice.
	 */
	private void GetData() {
		if(NetworkUtil.isOnline(mContext)){
			LinkedHashMap<String, String> mmap = new LinkedHashMap<String, String>();
			mmap.put("accessId", "10000001");
			mmap.put("countPerPages", "10");
			mmap.put("pageNumbers", "1");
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
						// An empty resultsList makes getJSONObject(0) throw a JSONException, which
						// is caught, so text_Notice keeps whatever text it already had.
						text_Notice.setText(resultList.getJSONObject(0).getString("title"));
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
		}else{
			showNoNet();
		}
	}

	private void Initview() {
		mContext = this;
		setTitle("物业管家");
		WYjiaofei = (LinearLayout) findViewById(R.id.wyjf);
		GZbaoxiu = (LinearLayout) findViewById(R.id.gzbx);
		WYtongzhi = (LinearLayout) findViewById(R.id.wytz);
		KDtongzhi = (LinearLayout) findViewById(R.id.kdtz);
		text_Notice = getView(R.id.notice_connect);
		text_pay = getView(R.id.jiaofei);
		llAdvertiseBoard = (LinearLayout) findViewById(R.id.llAdvertiseBoard);
		
		text_jiaofei = getView(R.id.text_jiaofei);
		text_baoxiu = getView(R.id.text_baoxiu);
		text_kuaidi = getView(R.id.text_kuaidi);
	}
	
	private void addlisten(){
		WYjiaofei.setOnClickListener(new MenuClickListener());
		GZbaoxiu.setOnClickListener(new MenuClickListener());
		WYtongzhi.setOnClickListener(new MenuClickListener());
		KDtongzhi.setOnClickListener(new MenuClickListener());
	}
	
	/**
	 * Each of the four tiles gets its own instance. The id of the clicked view picks the target
	 * activity, and an id outside the four cases does nothing.
	 */
	class MenuClickListener implements View.OnClickListener{
		Intent intent = null;
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.wyjf:
					intent = new Intent(mContext, PropertyJiaoFeiActivity.class);
					startActivity(intent);
					break;
				case R.id.gzbx:
					intent = new Intent(mContext, FaultRepairActivity.class);
					startActivity(intent);
					break;
				case R.id.wytz:
					intent = new Intent(mContext, PropertyNoticeActivity.class);
					startActivity(intent);
					break;
				case R.id.kdtz:
					intent = new Intent(mContext, ExpressNoticeActivity.class);
					startActivity(intent);
					break;
			}
		}
	}
	
	/**
	 * Loads the advert list for the cell with a 5000 ms timeout. It turns the imgUrlFull of each
	 * item into an object with a single "head_img" key and adds an Advertisements carousel built
	 * from those objects to llAdvertiseBoard.
	 */
	private void GetLunbo(){
		if(NetworkUtil.isOnline(mContext)){
			Map<String, String> mmap = new HashMap<String, String>();
			mmap.put("typeId", "1144155067262200");
			mmap.put("accessId", "10000001");
			mmap.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
			mmap.put("timeCon", "1");
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.Guanggao + "&" + ZDevMD5Utils.PJ(mmap) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_SECRET", mmap);
			client.setTimeout(5000);
			System.out.println("广告"+url);
			client.post(url, new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					System.out.println(new String(responseBody));
					try {
						JSONObject result = new JSONObject(new String(responseBody));
                        JSONArray array = result.getJSONArray("data");
                        JSONArray advertiseArray = new JSONArray();
                        for(int i = 0; i < array.length();i++){
                            // An item without imgUrlFull throws inside this inner try and is
                            // skipped, so advertiseArray can be shorter than array. For example, 3
                            // items with one missing URL give 2 entries.
                            try{
                            	JSONObject obj = new JSONObject();
                                obj.put("head_img", array.getJSONObject(i).getString("imgUrlFull"));
                                advertiseArray.put(obj);
                            }catch(Exception e){}
                        }
                        // The check uses the length of the raw response array, and each successful
                        // call adds another view to the board rather than replacing the existing
                        // one.
                        if(array.length() != 0){
                        	Advertisements advertisements = new Advertisements(mContext, true, inflater, 3000);
                            llAdvertiseBoard.addView(advertisements.initView(advertiseArray));
                        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
				}
				// A failure is ignored, which leaves the advert board empty.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					
				}
			});
		}else{
			// When offline, this request shows its own toast instead of calling showNoNet as the
			// other requests do.
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}
	}
}
