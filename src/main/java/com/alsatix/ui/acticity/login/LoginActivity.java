/*
 * Signs a user in with mobile number and password, stores the profile the server returns in
 * SharedPreferencesConfig, and then opens MainActivity. A single LoginClickListener class handles
 * all four clickable views by their id: login, back to MainActivity, and the two links to
 * RegisteredActivity and FindPasswordActivity. The request carries the access id and a sign
 * computed over the same ordered field map. Initview must run before Addlisten, which attaches
 * listeners to the views Initview finds.
 */
package com.alsatix.ui.acticity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.acticity.main.MainActivity;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ZDevMD5Utils;

import java.util.LinkedHashMap;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 登录页面
 */
public class LoginActivity extends BaseActivity {
	EditText user_name,password;
	Button btn_Login;
	TextView Findpassword,Register;
	Context mContext;
	ImageView comeback; //关闭按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		Initview();
		Addlisten();
	}
	
	private void Initview(){
		mContext=this;
		comeback = (ImageView) this.findViewById(R.id.comeback);
		user_name=(EditText)findViewById(R.id.user_name);
		password=(EditText)findViewById(R.id.password);
		btn_Login=(Button)findViewById(R.id.btn_login);
		Register=(TextView)findViewById(R.id.tv_forget_pwd);
		Findpassword=(TextView)findViewById(R.id.tv_go_register);
	}
	private void Addlisten(){
		
		// Each view gets its own LoginClickListener instance. They all behave the same, because
		// onClick dispatches on the id of the clicked view.
		comeback.setOnClickListener(new LoginClickListener());
		btn_Login.setOnClickListener(new LoginClickListener());
		Register.setOnClickListener(new LoginClickListener());
		Findpassword.setOnClickListener(new LoginClickListener());
	}
	
	//登录
	private void Login(){
		// The sign is computed over this map and the params are built from it, so the signed
		// fields and the sent fields are the same set.
		LinkedHashMap<String, String> map=new LinkedHashMap<String, String>();
    	map.put("accessId", "YOUR_ACCESS_ID");
    	map.put("password", password.getText().toString());
    	map.put("mobileNo", user_name.getText().toString());
    	if(NetworkUtil.isOnline(mContext)){
	    	AsyncHttpClient client=new AsyncHttpClient();
	    	RequestParams params=new RequestParams(map);
	    	params.put("sign", ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map));
	    	System.out.println("登录地址"+Constant.Login);
	    	client.post(Constant.Login,params,new AsyncHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					System.out.println("登录"+new String(responseBody));
					try {
						JSONObject obj=new JSONObject(new String(responseBody));
						JSONObject jheader=new JSONObject(obj.getString("header"));
						// State 0000 marks success. Any other state shows the server's msg
						// instead.
						if(jheader.getString("state").equals("0000")){
							String ss = obj.getString("data");
							JSONObject s = new JSONObject(ss);
							// If a required field such as mobileNo or rhUserHouseList is missing,
							// the exception lands in the empty catch below. The navigation and the
							// success toast are then skipped, while the values saved before the
							// failure stay stored.
							try {
								SharedPreferencesConfig.saveStringConfig(mContext, "phone",s.getString("mobileNo"));
								SharedPreferencesConfig.saveStringConfig(mContext, "jifen",s.getString("integral"));
								SharedPreferencesConfig.saveStringConfig(mContext, "member_id",s.getString("regUserId"));
								SharedPreferencesConfig.saveStringConfig(mContext, "user_info",ss);
								SharedPreferencesConfig.saveStringConfig(mContext, "user_name",s.getString("nickName"));
								// The avatar is optional: it is saved only when photoFull is
								// present and not empty, so a missing photo does not stop the
								// login.
								try {
									if(!s.getString("photoFull").equals("")){
										SharedPreferencesConfig.saveStringConfig(mContext, "user_head",s.getString("photoFull"));
									}
								} catch (Exception e) {
								}
								JSONArray arr = s.getJSONArray("rhUserHouseList");
								// cell_id and room_id are single keys, so each house entry
								// overwrites the one before it. With two houses, the second
								// house's ids remain.
								for (int i=0;i<arr.length();i++){
									try {
										SharedPreferencesConfig.saveStringConfig(mContext, "cell_id",arr.getJSONObject(i).getString("cellId"));
									} catch (Exception e) {
									}
									try {
										SharedPreferencesConfig.saveStringConfig(mContext, "room_id",arr.getJSONObject(i).getString("numberId"));
									} catch (Exception e) {
									}
								}
								Intent intent=new Intent(mContext,MainActivity.class);
								startActivity(intent);
								showToast("登录成功");
								System.out.println("小区ID"+SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
							} catch (Exception e) {
							}
							
						}else{
							showToast(jheader.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// Every HTTP or connection failure shows the same generic toast, whatever the
					// status code.
					showToast("获取失败");
				}
			});
    	}else{
    		showToast("当前无网络连接");
    	}
	}
	
	
	
	/**
	 * 按钮监听
	 */
	class LoginClickListener implements OnClickListener {
		/**
		 * Shared across clicks. Each navigating branch assigns a new Intent before it starts it.
		 */
		Intent intent = null;

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.btn_login: // 登录
				Login();
				break;
			case R.id.comeback: // back
				intent = new Intent(mContext, MainActivity.class);
				startActivity(intent);
				break;
			// The view with id tv_forget_pwd, held in the field Register, opens registration,
			// while tv_go_register opens password recovery.
			case R.id.tv_forget_pwd: // 注册
				intent = new Intent(mContext, RegisteredActivity.class);
				startActivity(intent);
				break;

			case R.id.tv_go_register: // 忘记密码
				intent = new Intent(mContext, FindPasswordActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
}
