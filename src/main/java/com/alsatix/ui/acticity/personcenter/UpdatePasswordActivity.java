/*
 * Changes the account password in two steps: a code request for the phone number stored in shared
 * preferences, then a submit of the old password, new password and code. NUlledit gates the
 * submit; when it reports a problem, the click handler shows a toast for each failing check
 * instead of sending. A successful code request starts a 60-second TimeCount that disables the
 * code button and shows the remaining seconds. The submit signs a map of values, posts them as
 * form parameters, and opens MainActivity when the header state is 0000.
 */
package com.alsatix.ui.acticity.personcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.acticity.main.MainActivity;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ZDevMD5Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密碼
 * 
 * 
 */
public class UpdatePasswordActivity extends BaseActivity {
	EditText orderpassword, newpassword, InitPassword, code;// 确认新密码，新密码，原始密码，验证码
	Button btn_Getcode;// 获取验证码
	Context mContext;
	/**
	 * Created once in Initview and started again by each successful code request.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatepassword_layout);
		Initview();
		Addlisten();
	}

	/**
	 * 验证输入信息
	 */
	private boolean NUlledit() {
		// True means invalid: a field is empty, the new password equals the old one, or the
		// confirmation differs. Old abc, new abc and confirm abc give true through the equality
		// check even though nothing is empty.
		return CheckEditViewNull(this.InitPassword)
				|| CheckEditViewNull(this.newpassword)
				|| CheckEditViewNull(this.orderpassword)
				|| this.newpassword.getText().toString()
						.equals(this.InitPassword.getText().toString())
				|| !this.orderpassword.getText().toString()
						.equals(this.newpassword.getText().toString())
				|| CheckEditViewNull(this.code);
	}

	/*
	 * 初始化
	 */
	private void Initview() {
		mContext = this;
		setTitle("修改密码");
		((TextView) getView(R.id.order_update))
				.setVisibility(View.VISIBLE);
		InitPassword = (EditText) getView(R.id.chushipassword);
		code = (EditText) getView(R.id.user_code);
		btn_Getcode = (Button) getView(R.id.btn_code);
		newpassword = (EditText) getView(R.id.key);
		orderpassword = (EditText) getView(R.id.order_key);
		// 60000 ms in total with 1000 ms ticks, so onTick runs about once a second before
		// onFinish.
		time = new TimeCount(60000,1000);
	}

	/*
	 * 监听
	 */

	private void Addlisten() {
		((TextView) getView(R.id.order_update))
				.setOnClickListener(new PasswordClickListener());
		// Each view gets its own PasswordClickListener; the class keeps no state, so both behave
		// the same.
		btn_Getcode.setOnClickListener(
				new PasswordClickListener());
	}

	/*
	 * 获取验证码
	 */
	private void GetCode() {
		LinkedHashMap<String, String>map=new LinkedHashMap<String, String>();
		map.put("accessId","ACCESS_ID_PLACEHOLDER");
		// The number comes from shared preferences, not from an input field.
		map.put("mobileNo", SharedPreferencesConfig.getStringConfig(mContext, "phone"));
		showToast(SharedPreferencesConfig.getStringConfig(mContext, "phone"));
		if(NetworkUtil.isOnline(mContext)){
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.GetUpdatekey + "&"
					+ ZDevMD5Utils.PJ(map) + "&sign="
					+ ZDevMD5Utils.getMd5("SIGN_KEY_PLACEHOLDER", map);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					System.out.println("获取验证码"+new String(responseBody));

					// The countdown starts on any success status, without reading the body.
					time.start();
					super.onSuccess(statusCode, headers, responseBody);
				};

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					System.out.println("获取验证码失败");
				}
			});

		}

		else {
			showToast("当前无网络连接");
		}
	}

	/**
	 * 监听器
	 */
	class PasswordClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_update:// 确定修改
				if (NUlledit()) {

					// The checks are separate ifs, so one tap can queue several toasts.
					if (orderpassword.getText().toString().equals("")) {
						showToast("请确认新密码");
					}
					if (newpassword.getText().toString().equals("")) {
						showToast("请输入新密码");
					}
					if (!orderpassword.getText().toString()
							.equals(
									newpassword.getText().toString())) {
						showToast("两次输入密码不一致");
					}
					if (code.getText().toString().equals("")) {
						showToast("请输入验证码");
					}
					if (InitPassword.getText().toString().equals("")) {
						showToast("请输入原始密码");
					}
					if (newpassword.getText().toString()
							.equals(
									InitPassword.getText().toString())) {
						showToast("需要修改的密码不能和原始密码相同");
					}
					// Ends the switch here so the code-button case below is not reached.
					break;
				} else {
					OrderUpdate();
					break;
				}

			case R.id.btn_code:// 发送验证码
				GetCode();
				break;
			default:
				break;

			}
		}

		/**
		 * 确定修改
		 */
		private void OrderUpdate() {
			if (NetworkUtil.isOnline(mContext)) {
				// Unlike the other requests, these values travel as POST form parameters built
				// from this map rather than in the URL.
				Map<String, String>map=new HashMap<String, String>();
				map.put("accessId", "ACCESS_ID_PLACEHOLDER");
				map.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
				map.put("password",newpassword.getText().toString());
				map.put("oldPassword", InitPassword.getText().toString());
				map.put("validateCode",code.getText().toString());
				AsyncHttpClient client = new AsyncHttpClient();
				String url = Constant.UpdateKEY;
				RequestParams params = new RequestParams(map);
				// sign is added to params after it is computed, so the signed map never contains
				// sign itself.
				params.put("sign", ZDevMD5Utils.getMd5("SIGN_KEY_PLACEHOLDER", map));
				client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						System.out.println("修改密码"+ new String(responseBody));
						try {
							JSONObject json = new JSONObject(new String(
									responseBody));
							JSONObject head = new JSONObject(json
									.getString("header"));
							// On state 0000 MainActivity is started, and this activity is not
							// finished here.
							if (head.getString("state").equals("0000")) {
								showToast("修改成功");
								Intent mIntent = new Intent(mContext,
										MainActivity.class);
								startActivity(mIntent);
							}

							else {
								showToast(head.getString("msg"));

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, responseBody);
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						GetFail();
					}
				});
			}

			else {
				showNoNet();
			}
		}

	}

	/**
	 * 获取验证码倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// After the full 60 seconds the button is clickable again and shows retry text.
			btn_Getcode.setText("重新验证");
			btn_Getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_Getcode.setClickable(false);
			// Integer division drops the remainder, so 59,400 ms left shows as 59.
			btn_Getcode.setText("请等待" + millisUntilFinished / 1000 + "秒");
		}
	}

}
