/*
 * Builds the settings menu, where each row opens a detail screen, starts a call, checks for a new
 * version or clears the stored login data. Initview must run before Addlisten, because Addlisten
 * attaches a MenuClickListener to every row that Initview found, and MenuClickListener picks its
 * action by view id. The agreement, privacy and about rows pass their URLs to SetMessageActivity
 * as an "url" extra. Check asks the server for the latest version and hands off to UpdateManager
 * when it differs from the local one.
 */
package com.alsatix.ui.acticity.set;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alsatix.R;
import com.alsatix.listen.OnClickAvoidForceListener;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.acticity.Update.UpdateManager;
import com.alsatix.ui.acticity.broadcast.CustomNotification;
import com.alsatix.ui.acticity.main.MainActivity;
import com.alsatix.ui.views.CustomAlertDialog;
import com.alsatix.utils.FileService;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ZDevMD5Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 *
 */
public class SetActivity extends BaseActivity {

	LinearLayout Quit;
	LinearLayout about;
	LinearLayout user_xieyi;
	LinearLayout yinsi;
	LinearLayout Fankui;
	LinearLayout ll_xiazai;
	LinearLayout ll_call;
	LinearLayout ll_check;
	LinearLayout ll_shuoming;
	Context mContext;
	/**
	 * The number shown in the call prompt and dialed on confirm.
	 */
	String phone="00000000000";
	private CustomAlertDialog dialog;
	/**
	 * Public and static, so the download link from the last version check can be read without a
	 * SetActivity instance. Check writes it before creating UpdateManager.
	 */
	public static String apkurl="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_layout);
		Initview();
		Addlisten();
	}
	private void Initview()
	{
		mContext=this;
		setTitle("设置");
		Quit=(LinearLayout) findViewById(R.id.quit);
		about=(LinearLayout) getView(R.id.ll_aboout);
		user_xieyi=(LinearLayout) getView(R.id.ll_user_xieyi);
		yinsi=(LinearLayout) getView(R.id.ll_yinsi);
		Fankui=(LinearLayout) getView(R.id.fankui);
		ll_xiazai=(LinearLayout) getView(R.id.ll_xiazai);
		ll_call=(LinearLayout) getView(R.id.call_phone);
		ll_check=(LinearLayout) getView(R.id.ll_check);
		ll_shuoming=(LinearLayout) getView(R.id.ll_shuoming);
	}
	private void Addlisten()
	{
		Quit.setOnClickListener(new MenuClickListener());
		about.setOnClickListener(new MenuClickListener());
		user_xieyi.setOnClickListener(new MenuClickListener());
		yinsi.setOnClickListener(new MenuClickListener());
		Fankui.setOnClickListener(new MenuClickListener());
		ll_xiazai.setOnClickListener(new MenuClickListener());
		ll_call.setOnClickListener(new MenuClickListener());
		ll_shuoming.setOnClickListener(new MenuClickListener());
		ll_check.setOnClickListener(new MenuClickListener());
	}
	/**
	 * Each row gets its own instance, so the intent field is shared only between clicks on the
	 * same row.
	 */
	class MenuClickListener implements View.OnClickListener {

		Intent intent=null;

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.ll_user_xieyi:
				String url=Constant.User_xieyi;
				intent=new Intent(mContext,SetMessageActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				break;
			case R.id.ll_yinsi:
				String urlyinsi=Constant.Yinsi;
				intent=new Intent(mContext,SetMessageActivity.class);
				intent.putExtra("url", urlyinsi);
				startActivity(intent);
				break;
			case R.id.fankui:
				intent=new Intent(mContext,FanKuiActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_xiazai:
				intent = new Intent(mContext, CustomNotification.class);
				startActivity(intent);
				break;
			case R.id.call_phone:
				// Confirm and cancel on this dialog are handled by the listener field below.
				dialog = new CustomAlertDialog(mContext, listener);
				dialog.setTitle("提 示");
				dialog.setMessage("确认拨打"+phone+"吗");
				break;
			case R.id.ll_check:
				Check();
				break;
			case R.id.ll_aboout:
				LinkedHashMap<String, String> map = new LinkedHashMap<>();
				map.put("accessId", "YOUR_ACCESS_ID");
				// The base URL gets PJ's output for the map plus a sign computed by getMd5 from
				// the same map; Check uses the same pattern.
				String aboutUrl=Constant.About+"&"+ZDevMD5Utils.PJ(map)+"&sign="+ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
				intent=new Intent(mContext,SetMessageActivity.class);
				intent.putExtra("url", aboutUrl);
				startActivity(intent);
				break;
			case R.id.ll_shuoming:
			intent=new Intent(mContext,ChuoMingActivity.class);
			startActivity(intent);
				break;
			case R.id.quit:
				// Deletes the DDJHead photo and overwrites nine preference keys with empty strings
				// rather than removing them, then opens MainActivity.
				FileService fileService = new FileService();
				fileService.delePhoto("DDJHead");
				SharedPreferencesConfig.saveStringConfig(mContext, "member_id", "");
				SharedPreferencesConfig.saveStringConfig(mContext, "user_head", "");
				SharedPreferencesConfig.saveStringConfig(mContext, "user_info", "");
				SharedPreferencesConfig.saveStringConfig(mContext, "jifen", "");
				SharedPreferencesConfig.saveStringConfig(mContext, "user_name", "");
				SharedPreferencesConfig.saveStringConfig(mContext, "phone", "");
				SharedPreferencesConfig.saveStringConfig(mContext, "room_id", "");
				SharedPreferencesConfig.saveStringConfig(mContext, "cell_id", "");
				SharedPreferencesConfig.saveStringConfig(mContext, "FirstLogin", "");
				intent = new Intent(mContext, MainActivity.class);
				startActivity(intent);
				break;
			}
		}
	}
	/**
	 * A field initializer, so it already exists before any click can build the call dialog.
	 */
	private OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {
		@Override
		public void onClickAvoidForce(View v) {
			switch (v.getId()) {
				case R.id.btn_custom_alertdialog_confirm:
					Intent intent=new Intent();
					// ACTION_CALL dials at once instead of opening the dialer, which Android
					// allows only when the app holds the CALL_PHONE permission.
					intent.setAction(Intent.ACTION_CALL);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setData(Uri.parse("tel:" + phone));
					startActivity(intent);
					break;
				case R.id.cannel:
					dialog.dismiss();
					break;

			}
		}
	};
	private void Check()
	{
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<>();
			map.put("accessId", "YOUR_ACCESS_ID");
			map.put("sysType", "1");
			// The same query pattern as the about row, with sysType fixed at 1.
			String url=Constant.Verson+"&"+ZDevMD5Utils.PJ(map)+"&sign="+ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			System.out.println("URL"+url);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url,new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					System.out.println(new String(responseBody));
					try {
						JSONObject root = new JSONObject(new String(responseBody));
						// data is parsed again from its string form; name holds the server's
						// version and fileurl the package link.
						JSONObject data=new JSONObject(root.getString("data"));
						String verson=data.getString("name");
						// apkurl is set before the comparison, so it holds the latest link even
						// when no update follows.
						apkurl=data.getString("fileurl");
						// This is plain string equality with the local versionName. Server "1.2"
						// against local "1.2" shows the up-to-date toast, while "1.3", or any
						// other differing string, starts UpdateManager's check.
						if(verson.equals(getVersionName(mContext)))
						{
							showToast("当前已是最新版本");
						}else{
							UpdateManager manager = new UpdateManager(mContext);
							// 检查软件更新
							manager.checkUpdateInfo();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					
				}
			});
		} else {
			// When offline, no request is made and BaseActivity's showNoNet is called instead.
			showNoNet();
		}
	}
}
