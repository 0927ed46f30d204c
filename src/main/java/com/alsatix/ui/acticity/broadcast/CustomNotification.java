/*
 * Shows and flips the push-notification setting stored under the toggle key. Initview picks the
 * icon from the stored value. Each tap reads the value again, writes the opposite, swaps the icon,
 * and either unregisters from XG push or registers with it using the saved phone number as the
 * account.
 */
package com.alsatix.ui.acticity.broadcast;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alsatix.R;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

/**
 * 通知设置：推送开关，和侧滑菜单里的开关用同一个 "toggle" 设置
 * ("" 或 "false" 为开启，"true" 为关闭)
 */
public class CustomNotification extends BaseActivity {

	ImageView push_toggle = null;
	Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);
		Initview();
		Addlisten();
	}

	private void Initview() {
		mContext = this;
		setTitle("通知设置");
		push_toggle = (ImageView) findViewById(R.id.toggle_button);
		// Only "true" shows the closed icon; an empty or any other value shows the open one.
		if (SharedPreferencesConfig.getStringConfig(mContext, "toggle").equals("true")) {
			push_toggle.setImageResource(R.drawable.push_close);
		} else {
			push_toggle.setImageResource(R.drawable.toggle);
		}
	}

	private void Addlisten() {
		push_toggle.setOnClickListener(new ToggleClickListener());
	}

	class ToggleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A stored value other than "", "false" or "true" matches neither branch, so the tap
			// does nothing.
			if (SharedPreferencesConfig.getStringConfig(mContext, "toggle").equals("false")
					|| SharedPreferencesConfig.getStringConfig(mContext, "toggle").equals("")) {
				// 关闭推送
				SharedPreferencesConfig.saveStringConfig(mContext, "toggle", "true");
				push_toggle.setImageResource(R.drawable.push_close);
				XGPushManager.unregisterPush(mContext);
			} else if (SharedPreferencesConfig.getStringConfig(mContext, "toggle").equals("true")) {
				// 开启推送，以手机号为账号注册
				SharedPreferencesConfig.saveStringConfig(mContext, "toggle", "false");
				push_toggle.setImageResource(R.drawable.toggle);
				// The setting and icon change before the callback reports, and both callbacks only
				// print to the log.
				XGPushManager.registerPush(mContext, SharedPreferencesConfig.getStringConfig(mContext, "phone"),
						new XGIOperateCallback() {
							@Override
							public void onSuccess(Object data, int flag) {
								System.out.println("注册成功，设备Token" + data);
							}

							@Override
							public void onFail(Object data, int errCode, String msg) {
								System.out.println("注册失败错误信息" + msg);
							}
						});
			}
		}
	}
}
