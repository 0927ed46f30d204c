/*
 * Home screen with six tiles, each opening its own activity, and an advertisement banner that
 * starts loading as soon as the view is created. The banner request is built and parsed as in the
 * convenience-people fragment, but with a different typeId. showDialog sends a request to the
 * QianDao endpoint with the member id. It shows a loading dialog when the request starts and
 * dismisses it on success or failure. The init flag limits that request to once per created view.
 */
package com.alsatix.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.affordableroup.AffordAbleGroupActivity;
import com.alsatix.ui.acticity.benefitspackage.FuLiActivity;
import com.alsatix.ui.acticity.calltogether.SummonedActivity;
import com.alsatix.ui.acticity.change.ChangeActivity;
import com.alsatix.ui.acticity.help.HelpActivity;
import com.alsatix.ui.acticity.propertymanager.PropertyManageActivity;
import com.alsatix.ui.views.Advertisements;
import com.alsatix.ui.views.ShouYeView;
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

public class IndexFaragment extends Fragment{
	View view;
	Context mContext;
	private LinearLayout llAdvertiseBoard;
	private LayoutInflater inflaters;
	private LinearLayout ll_mamege,ll_change,ll_fuliba,ll_help,ll_youhuigroup,ll_zhaoji;
	/**
	 * Stays null until ShouYe runs, which happens in the request's onStart. Callers check it for
	 * null before calling DissShouye.
	 */
	ShouYeView showyeDialog;
	/**
	 * Set true at the end of onCreateView. showDialog clears it before checking the network, so an
	 * offline attempt also uses up the single try.
	 */
	private boolean init;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	view=inflater.inflate(R.layout.indexfragment, null);
    	mContext=getActivity();
		RequestManager.init(mContext);
		inflaters = LayoutInflater.from(mContext);
    	Initview();
    	// Initview must run before this call, because the response callback adds the banner to
    	// llAdvertiseBoard.
    	GetLunbo();
		Addlisten();
		init=true;
		return view;
	}
	private void GetLunbo(){
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("typeId", "1141788149430600");
			map.put("accessId", "YOUR_ACCESS_ID");
			if (!SharedPreferencesConfig.getStringConfig(mContext, "cell_id").equals(""))
				map.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
			map.put("timeCon", "1");
			AsyncHttpClient client = new AsyncHttpClient();
			String url=Constant.Guanggao+"&"+ZDevMD5Utils.PJ(map)+"&sign="+ZDevMD5Utils.getMd5("YOUR_APP_SECRET", map);
			client.setTimeout(5000);
			System.out.println("广告"+url);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					System.out.println(new String(responseBody));
					try {
						JSONArray array=new JSONObject(new String(responseBody)).getJSONArray("data");JSONArray array2=new JSONArray();
						for(int i=0;i<array.length();i++){
							try {
								JSONObject ob=new JSONObject();
								ob.put("head_img", array.getJSONObject(i).getString("imgUrlFull"));
								array2.put(ob);
							} catch (Exception e) {
							}
						}
						
					// Only JSONException is caught around this call, unlike the other fragment,
					// which also catches any exception thrown while adding the banner.
					if (array.length() != 0) {
						llAdvertiseBoard.addView(new Advertisements(mContext, true, inflaters, 3000).initView(array2));
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				}
			});
		}else{
			ToastManager.getInstance(mContext).showToast("无网络连接");
			}
	}
    private void Initview(){
    	ll_mamege=(LinearLayout) view.findViewById(R.id.ll_manage);
    	ll_change=(LinearLayout) view.findViewById(R.id.ll_change);
    	ll_fuliba=(LinearLayout) view.findViewById(R.id.ll_fuli);
    	ll_help=(LinearLayout) view.findViewById(R.id.ll_help);
    	ll_youhuigroup=(LinearLayout) view.findViewById(R.id.ll_shihuigroup);
    	ll_zhaoji=(LinearLayout) view.findViewById(R.id.ll_zhaojiling);
    	llAdvertiseBoard = (LinearLayout) view.findViewById(R.id.llAdvertiseBoard);
    }
    /**
     * Every tile gets its own click instance, and all of them dispatch on the view id.
     */
    private void Addlisten(){
    	ll_mamege.setOnClickListener(new click());
    	ll_change.setOnClickListener(new click());
    	ll_fuliba.setOnClickListener(new click());
    	ll_help.setOnClickListener(new click());
    	ll_youhuigroup.setOnClickListener(new click());
    	ll_zhaoji.setOnClickListener(new click());
    }
	@Override
	public void onResume() {
		getUserVisibleHint();
		super.onResume();
	}
	private void showDialog() {
			if (init) {
				init=false;
				if (NetworkUtil.isOnline(mContext)) {
					// A LinkedHashMap keeps insertion order, so any pass over the map sees
					// accessId before userId.
					LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
					map.put("accessId", "YOUR_ACCESS_ID");
					map.put("userId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
					String url=Constant.QianDao+"&"+ZDevMD5Utils.PJ(map)+"&sign="+ZDevMD5Utils.getMd5("YOUR_APP_SECRET", map);
					AsyncHttpClient cli=new AsyncHttpClient();
					// No timeout is set on this client, so the library default applies.
					cli.post(url,new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							// The dialog is created in onStart, so it exists by the time onSuccess
							// or onFailure checks it.
							ShouYe();
							super.onStart();
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							// The response body is not read. Any completed request just closes the
							// dialog.
							if(showyeDialog!=null){
								DissShouye();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
							if(showyeDialog!=null){
								DissShouye();
							}
						}
					});
				}else {
					if(showyeDialog!=null){
						DissShouye();	
					}
				}
			}
	}
	public void ShouYe(){
		// Each call creates a new dialog and overwrites the reference, so DissShouye only closes
		// the most recent one.
		showyeDialog=new ShouYeView(mContext);
		showyeDialog.SetMessage("玩命加载中...");
		showyeDialog.showDialog();	
	}
	public void DissShouye(){
		showyeDialog.dismissDialog();
	}
	class click implements View.OnClickListener{
		/**
		 * One Intent field per listener, replaced on every click.
		 */
		Intent intent=null;
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.ll_help:
				intent=new Intent(mContext,HelpActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_manage:
				intent=new Intent(mContext,PropertyManageActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_zhaojiling:
				intent=new Intent(mContext,SummonedActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_fuli:
				intent=new Intent(mContext,FuLiActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_change:
				intent=new Intent(mContext,ChangeActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_shihuigroup:
				intent=new Intent(mContext,AffordAbleGroupActivity.class);
				startActivity(intent);
			default:
				break;
			}
		}
		
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Only delegates to the superclass. This fragment loads its banner in onCreateView, not
		// when it becomes visible.
		super.setUserVisibleHint(isVisibleToUser);
	}
	
}
