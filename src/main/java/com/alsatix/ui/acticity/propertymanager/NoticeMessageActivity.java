/*
 * Loads a notice into a WebView and turns any link tap inside it into a prompt to call the number
 * stored under phone. GetData takes the address from the launching intent. If pushId is set and
 * url is empty, it builds a signed NoticeMessage request for that pushId; otherwise, if url is
 * set, it uses Constant.top plus that url. Confirming the prompt places the call, and cancelling
 * dismisses it.
 */
package com.alsatix.ui.acticity.propertymanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alsatix.R;
import com.alsatix.listen.OnClickAvoidForceListener;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.views.CustomAlertDialog;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ZDevMD5Utils;

import java.util.LinkedHashMap;

public class NoticeMessageActivity extends BaseActivity {
	WebView webView;
	Intent intent;
	Context mContext;
	private CustomAlertDialog dialog;
/**
 * Handles the prompt's buttons; dialog is only assigned once a link tap has created it, and the
 * cancel case depends on that.
 */
private OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {
		
		@Override
		public void onClickAvoidForce(View v) {
			switch (v.getId()) {
			case R.id.btn_custom_alertdialog_confirm:
				Intent intent = new Intent();
				// ACTION_CALL with a tel: URI places the call directly instead of opening the
				// dialer.
				intent.setAction(Intent.ACTION_CALL);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setData(Uri.parse("tel:" + SharedPreferencesConfig.getStringConfig(mContext, "phone")));
				startActivity(intent);
				break;
			case R.id.cannel:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticemessage);
		mContext = this;
		this.setTitle("物业通知");
		intent = getIntent();
		webView = (WebView)findViewById(R.id.webview1);
		GetData();
	}
	
	private void GetData() {
		if(NetworkUtil.isOnline(mContext)){
			String url = "";
			if(!intent.getStringExtra("pushId").equals("") && intent.getStringExtra("url").equals("")){
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				map.put("pushId",  intent.getStringExtra("pushId"));
				// If building the signed address throws, the exception is dropped and url stays
				// empty.
				try {
					url = Constant.NoticeMessage + "&"+ZDevMD5Utils.PJ(map)+
							"&sign="+ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map) ;
				} catch (Exception e) {
				}
			}else if(!intent.getStringExtra("url").equals("")){
				url = Constant.top + intent.getStringExtra("url") ;
			}
			System.out.println("推送通知" + url);
			webView.loadUrl(url);
			webView.setWebViewClient(new WebViewClient(){
			    // Returning true stops the WebView from navigating, so the notice stays on screen
			    // while the prompt asks to call.
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    	// 页面内的链接不跳转 改为弹出拨打电话的确认框
			    	dialog = new CustomAlertDialog(mContext , listener); 
					dialog.setTitle("提 示");
					dialog.setMessage("确认拨打"  + SharedPreferencesConfig.getStringConfig(mContext, "phone") +"吗");
					return true;
			    }} );
		}else{
			showNoNet();
		}
		
	}
}
