/*
 * Shows the lottery page in a WebView and lets the user phone the number stored with their
 * account. onCreate enables JavaScript, then loads a signed URL through GetData and reads the
 * phone number through Getphone. The ask button opens a CustomAlertDialog whose clicks go to
 * listener, where confirming starts an ACTION_CALL to that number. The field phone links Getphone,
 * the dialog message and the call intent.
 */
package com.alsatix.ui.acticity.personcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.listen.OnClickAvoidForceListener;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.views.CustomAlertDialog;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ZDevMD5Utils;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class ChouJiangActivity extends BaseActivity{
	WebView webView;
	Context mContext;
	String phone;
	private CustomAlertDialog dialog;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choujiang_layout);
		mContext=this;
		setTitle("抽奖");
		((TextView)findViewById(R.id.ask)).setVisibility(View.VISIBLE);
		webView=(WebView)getView(R.id.webview);
		// JavaScript is switched on before GetData calls loadUrl, so scripts run on the first
		// load.
		webView.getSettings().setJavaScriptEnabled(true);
		GetData();
		// Runs before any click can happen, so phone is filled when the dialog builds its message.
		// With no houses stored, or a parse error on the first entry, phone stays null and the
		// text null is used.
		Getphone();
		((TextView)findViewById(R.id.ask)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A new dialog is made on each click and kept in the field, so listener dismisses
				// the latest one.
				dialog = new CustomAlertDialog(mContext, listener);
				dialog.setTitle("提 示");
				dialog.setMessage("确认拨打"+phone+"吗");
			}
		});
	}
	private OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {

		@Override
		public void onClickAvoidForce(View v) {
			switch (v.getId()) {
			case R.id.cannel:
				dialog.dismiss();
				break;
			case R.id.btn_custom_alertdialog_confirm:
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// The tel: URI carries phone unchanged. For example, 12345 gives tel:12345.
				intent.setData(Uri.parse("tel:"+phone));
				startActivity(intent);
				break;
			}
		}
	};
	// The phone number of the last house in the stored user info is used
	private void Getphone() {
		try {
			JSONObject object=new JSONObject(SharedPreferencesConfig.getStringConfig(mContext, "user_info"));
			JSONArray list=object.getJSONArray("rhUserHouseList");
			// Each pass overwrites phone. A JSONException at index i ends the loop and leaves the
			// value from index i-1.
			for(int i=0;i<list.length();i++){
				 phone=list.getJSONObject(i).getString("phone");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void GetData() {
		if (NetworkUtil.isOnline(mContext)) {
			LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
			linkedHashMap.put("accessId", "YOUR_ACCESS_ID");
			linkedHashMap.put("userId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
			// LinkedHashMap iterates in insertion order (accessId, then userId), so PJ and getMd5
			// see the same fixed order. The sign is appended after the parameter string.
			String url = Constant.ChouJiang + "&"+ZDevMD5Utils.PJ(linkedHashMap)+ "&sign="+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY",linkedHashMap );
			webView.loadUrl(url);
		} else {
			// When offline, nothing is loaded and the WebView stays blank.
			showNoNet();
		}

	}

}
