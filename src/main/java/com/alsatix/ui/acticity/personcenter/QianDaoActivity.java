/*
 * Screen that sends a single signed request to Constant.QianDao when the qiandao layout is tapped,
 * and opens ChouJiangActivity when the choujiang text is tapped. Qiandao builds an ordered
 * parameter map, appends its query form and a sign value to the endpoint, and posts it
 * asynchronously. The state field inside the reply's header decides between a success toast and
 * the server's own msg.
 */
package com.alsatix.ui.acticity.personcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ZDevMD5Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.LinkedHashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class QianDaoActivity extends BaseActivity{
	LinearLayout qiandao;
    TextView choujiang;
    Context mContext;
    String phone;
    WebView webView;
    @Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.qiandao_layout);
 		// Runs after setContentView so the views it looks up already exist in the inflated layout.
 		Initview();
 	}
    
    private void Initview() {
		// Kept as a field so the anonymous listeners and the request callback can use the activity
		// as their Context.
		mContext=this;
		setTitle("签到");
		qiandao=(LinearLayout) getView(R.id.qiandao);
		choujiang=(TextView) getView(R.id.choujiang);
		
        choujiang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, ChouJiangActivity.class);
				startActivity(intent);
			}
		});
        qiandao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Qiandao();
			}
		});
	}
    private void Qiandao(){
		if (NetworkUtil.isOnline(mContext)) {
			// LinkedHashMap keeps insertion order, so accessId then userId reach both
			// ZDevMD5Utils.PJ and getMd5 in the same order.
			LinkedHashMap<String, String> map =new LinkedHashMap<String, String>();
			map.put("accessId", "YOUR_ACCESS_ID");
			map.put("userId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
			// The same map feeds the query string and the sign, so any parameter added to the map
			// is covered by both.
			String url=Constant.QianDao+"&"+ZDevMD5Utils.PJ(map)+"&sign="+ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			System.out.println("签到"+url);
			AsyncHttpClient client=new AsyncHttpClient();
			client.post(url, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int arg0, Header[] headers, byte[] bt) {
					System.out.println("签到返回"+new String(bt));
					try {
						JSONObject mJsonObject=new JSONObject(new String(bt));
						
						// header arrives as a string and is parsed a second time; a missing
						// header, state or msg throws JSONException, which is only printed, so no
						// toast appears.
						String header=mJsonObject.getString("header");
						JSONObject headerdata=new JSONObject(header);
						// Only state "0000" counts as success; any other state shows the msg text
						// returned with it.
						if(headerdata.getString("state").equals("0000")){
							showToast("签到成功");
						}else{
							showToast(headerdata.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// A failed request gives the user no feedback.
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					
				}
			});
		}else{
			
			// When offline no request is built or sent.
			showNoNet();
		}
	}
}
