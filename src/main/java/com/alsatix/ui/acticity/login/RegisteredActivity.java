/*
 * The first registration step validates the phone number, verification code, password pair and the
 * agreement checkbox. It then saves the phone, code and password to shared preferences and opens
 * RegisteredSecondActivity. btn_Code requests a verification code by posting to Constant.GetCode,
 * with the fields and a sign appended to the URL. A successful reply starts a 60-second TimeCount
 * that disables the button and shows the remaining seconds.
 */
package com.alsatix.ui.acticity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ZDevMD5Utils;

import java.util.LinkedHashMap;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class RegisteredActivity extends BaseActivity {
	EditText phone;
	Button btn_Code;
	EditText code;
	EditText password;
	EditText order_password;
	Context mContext;
	CheckBox box;
	/**
	 * Tracks the checkbox by flipping on every click rather than reading box.isChecked(). It
	 * starts false, which assumes the box starts unchecked.
	 */
	boolean IsCheck = false;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuce);
		Initview();
		Addlisten();
	}

	private void Initview() {
		mContext = this;
		setTitle("注册");
		((TextView) findViewById(R.id.next)).setVisibility(View.VISIBLE);
		phone = (EditText) findViewById(R.id.phon_num);
		btn_Code = (Button) findViewById(R.id.btn_code);
		code = (EditText) findViewById(R.id.user_code);
		password = (EditText) findViewById(R.id.key);
		order_password = (EditText) findViewById(R.id.order_key);
		box = (CheckBox) findViewById(R.id.check);
		// 60000 ms in total with 1000 ms ticks, so the label counts down in whole seconds until
		// onFinish restores it.
		time = new TimeCount(60000, 1000);

	}

	private void Addlisten() {
		((TextView) findViewById(R.id.next))
				.setOnClickListener(new RegisteredClickListener());
		btn_Code.setOnClickListener(new RegisteredClickListener());
		box.setOnClickListener(new RegisteredClickListener());
	}

	class RegisteredClickListener implements View.OnClickListener {
		Intent intent = null;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.next:
				// NUlledit returns true when any input is invalid, so only fully valid input saves
				// values and moves on.
				if (!NUlledit()) {
					SharedPreferencesConfig.saveStringConfig(mContext,
							"mobile_no", phone.getText().toString());
					SharedPreferencesConfig.saveStringConfig(mContext, "code",
							code.getText().toString());
					SharedPreferencesConfig.saveStringConfig(mContext,
							"password", password.getText().toString());
					intent = new Intent(mContext, RegisteredSecondActivity.class);
					startActivity(intent);
				} else {
					// These are independent ifs, not else-ifs, so every failing check shows its
					// own toast. Empty passwords with a bad phone number, for example, queue
					// several messages.
					if (!IsCheck) {
						showToast("请仔细阅读智慧社区协议");
					}
					if (order_password.getText().toString().equals("")) {
						showToast("请确认密码");
					}
					if (password.getText().toString().equals("")) {
						showToast("请输入密码");
					}
					if (code.getText().toString().equals("")) {
						showToast("验证码不能为空");
					}
					if (!Isphone(phone.getText().toString())) {
						showToast("手机号码不正确");
					}
					if (!password.getText().toString()
							.equals(order_password.getText().toString())) {
						showToast("两次输入密码不一致");
					}
				}
				break;
			case R.id.btn_code:
				GetCode();
				break;
			case R.id.check:
				if (IsCheck) {
					IsCheck = false;
				} else {
					IsCheck = true;
				}
				break;
			}
		}

		private void GetCode() {
			// The same two entries feed both the query string built by PJ and the sign, so they
			// must stay identical.
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("accessId", "YOUR_ACCESS_ID");
			map.put("mobileNo", phone.getText().toString());
			if (!Isphone(phone.getText().toString())) {
				showToast("您输入的手机号码不正确");
			} else {
				if (NetworkUtil.isOnline(mContext)) {
					AsyncHttpClient client = new AsyncHttpClient();
					// The extra fields and the sign are joined onto the base URL with '&', not
					// sent as a request body.
					String url = Constant.GetCode + "&"
							+ ZDevMD5Utils.PJ(map) + "&sign="
							+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
					client.post(url, new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							System.out.println("获取验证码" + new String(responseBody));
							// The countdown starts only after a successful reply, so a failed
							// request leaves the button clickable for a retry.
							time.start();
							super.onSuccess(statusCode, headers, responseBody);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// A failure is only logged, and the user gets no message.
							System.out.println("获取验证码失败");
						}
					});
				} else {
					showToast("当前无网络连接");
				}
			}
		}

	}

	// 输入有误时返回true
	private boolean NUlledit() {
		// Checks run in order and the first failure returns true. With a valid phone but the box
		// unchecked, it returns true even if every other field is correct.
		if (!Isphone(phone.getText().toString())) {
			return true;
		} else if (!IsCheck) {
			return true;
		} else if (CheckEditViewNull(order_password)) {
			return true;
		} else if (CheckEditViewNull(password)) {
			return true;
		} else if (CheckEditViewNull(code)) {
			return true;
		} else if (CheckEditViewNull(phone)) {
			return true;
		} else if (!password.getText().toString()
				.equals(order_password.getText().toString())) {
			return true;
		} else {
			return false;
		}
	}

	// 倒计时
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_Code.setText("重新验证");
			btn_Code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clickability is cleared on every tick and set back in onFinish. With 45300 ms left,
			// 45300 / 1000 gives 45, so the label shows 45 seconds.
			btn_Code.setClickable(false);
			btn_Code.setText("请等待" + millisUntilFinished / 1000 + "秒");
		}
	}
}
