/*
 * Sends the text typed into a feedback box to a server as a signed POST, and closes the screen
 * once the server reports success. Initview binds the views and routes the button to Submit.
 * Submit checks connectivity, builds the form and hands it to an AsyncHttpClient. The client's
 * callbacks show and hide the loading dialog inherited from BaseActivity and read the JSON reply.
 */
package com.alsatix.ui.acticity.set;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ZDevMD5Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedHashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FanKuiActivity extends BaseActivity {
	Context mContext;
	EditText editText;
	Button btn_submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fankui_layout);
		Initview();
	}
	private void Initview()
	{
		mContext=this;
		setTitle("意见反馈");
		editText=(EditText) getView(R.id.fankui_edit);
		btn_submit=(Button) getView(R.id.btn_fankui);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Submit();
			}
		});
	}
	private void Submit()
	{
		if (NetworkUtil.isOnline(mContext)) {
			// A LinkedHashMap keeps insertion order, so getMd5 sees the fields as accessId,
			// regUserId, content. It mirrors the params built below, but without sign.
			LinkedHashMap<String, String> map = new LinkedHashMap<>();
			map.put("accessId", "YOUR_ACCESS_ID");
			map.put("regUserId",
					SharedPreferencesConfig.getStringConfig(mContext,
							"member_id"));
			map.put("content", editText.getText().toString());
			String url = Constant.Userganwu;
			RequestParams params = new RequestParams();
			params.put("accessId", "YOUR_ACCESS_ID");
			params.put("regUserId",
					SharedPreferencesConfig.getStringConfig(mContext,
							"member_id"));
			params.put("content", editText.getText().toString());
			// sign is computed from map and is added only to params, so the signature never covers
			// itself.
			params.put("sign", ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map));
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					Showloading();
					super.onStart();
				};

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (hDialog != null) {
						Dissloading();
					}
					System.out.println(new String(responseBody));
					try {
						JSONObject root = new JSONObject(new String(
								responseBody));
						// header is parsed again from its string form. org.json's getString
						// returns a nested object's JSON text, so this works whether header
						// arrives as an object or as an encoded string.
						JSONObject header = new JSONObject(root
								.getString("header"));
						// Only state "0000" counts as success and finishes the activity. Any other
						// state shows the server's msg and leaves the typed text in place for
						// another try.
						if (header.getString("state").equals("0000")) {
							showToast("提交成功");
							finish();
						} else {
							showToast(header.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					if (hDialog != null) {
						Dissloading();
					}

				}
			});
		} else {
			// When offline, nothing is sent; the loading dialog is closed only if one exists.
			if (hDialog != null) {
				Dissloading();
			}
		}
	}
}
