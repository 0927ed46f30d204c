/*
 * Completes registration by posting the registrant's name, the last four digits of their ID card
 * and a user type, together with values that earlier screens saved in shared preferences. Tapping
 * ll_shenfen opens a CustomerDialog with three selectable rows. The one FinalClickListener class
 * handles clicks on both the main screen and the dialog, writing the choice into Shenfen,
 * userTypeId and the yezu label. Finish builds an ordered map, which is used only to compute the
 * sign, and RequestParams with the same fields for the POST. On a successful reply it blanks the
 * saved values and opens LoginActivity.
 */
package com.alsatix.ui.acticity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.views.CustomerDialog;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ZDevMD5Utils;

import java.util.LinkedHashMap;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFinalActivity extends BaseActivity {
	EditText Name;
	EditText IdCard;
	LinearLayout ll_shenfen;
	/**
	 * Holds the label of the chosen type and stays empty until a dialog row is tapped. userTypeId
	 * still defaults to "0", so Finish sends that value if the dialog is never used.
	 */
	String Shenfen = "";
	String userTypeId = "0";//业主0   亲属1  租户2
	Button btn_Finish;
	Context mContext;
	/**
	 * Rebuilt on every Finish call and read only by getMd5 to produce the sign.
	 */
	LinkedHashMap<String, String> map;
	private CustomerDialog dialog;// 定制dialog
	RelativeLayout rl_yezhu;
	RelativeLayout rl_qinshu;
	RelativeLayout rl_zuhu;
	/**
	 * These three icons are null until Showdialog inflates the dialog. The rl_ cases that touch
	 * them can only fire after that, because those rows exist only inside the dialog.
	 */
	ImageView yezhu;
	ImageView qinshu;
	ImageView zuhu;
	Button btn_close;
	TextView yezu;
	/**
	 * Overlay from R.id.mover; it is shown when the dialog opens and hidden again only in the
	 * btn_login case.
	 */
	View view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhucefinal);
		Initview();
		Addlisten();
	}
	private void Initview() {
		mContext = this;
		setTitle("身份验证");
		ll_shenfen = (LinearLayout) findViewById(R.id.ll_shenfen);
		dialog = new CustomerDialog(mContext);
		view = findViewById(R.id.mover);
		IdCard = (EditText) findViewById(R.id.last);
		Name = (EditText) findViewById(R.id.name);
		yezu = (TextView) findViewById(R.id.text_yezhu);
		btn_Finish = (Button) findViewById(R.id.btn_finish);
	}
	private void Addlisten() {
		ll_shenfen.setOnClickListener(new FinalClickListener());
		btn_Finish.setOnClickListener(new FinalClickListener());
	}
	/**
	 * Dispatches on the clicked view's id, and a new instance is attached to each view. All
	 * instances write the same activity fields, so a later choice overwrites an earlier one.
	 */
	class FinalClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.ll_shenfen:
				Showdialog();
				view.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_finish:
				Finish();
				break;
			case R.id.rl_yezhu:
				Shenfen = "业主";
				yezu.setText(Shenfen);
				yezhu.setVisibility(View.VISIBLE);
				qinshu.setVisibility(View.GONE);
				zuhu.setVisibility(View.GONE);
				// Tapping rl_yezhu sets type "0" and shows only the yezhu tick; the qinshu and
				// zuhu rows follow the same pattern with "1" and "2".
				userTypeId="0";
				break;
			case R.id.rl_qinshu:
				Shenfen = "亲属";
				yezu.setText(Shenfen);
				yezhu.setVisibility(View.GONE);
				qinshu.setVisibility(View.VISIBLE);
				zuhu.setVisibility(View.GONE);
				userTypeId="1";
				break;
			case R.id.rl_zuhu:
				Shenfen = "租户";
				yezu.setText(Shenfen);
				yezhu.setVisibility(View.GONE);
				qinshu.setVisibility(View.GONE);
				zuhu.setVisibility(View.VISIBLE);
				userTypeId="2";
				break;
			case R.id.btn_login:
				dialog.dismiss();
				view.setVisibility(View.GONE);
				break;
			}
		}
		/**
		 * When NetworkUtil reports no connection, nothing is sent and showNoNet is called instead.
		 */
		private void Finish() {
			if(NetworkUtil.isOnline(mContext)){
			map = new LinkedHashMap<String, String>();
			// LinkedHashMap keeps insertion order, so the map passed to getMd5 iterates in the
			// order written here.
			map.put("accessId", "YOUR_ACCESS_ID");
			
			// mobile_no, password and code are saved by RegisteredActivity before this screen.
			// Missing keys are sent with whatever getStringConfig returns for them.
			map.put("mobileNo", SharedPreferencesConfig.getStringConfig(mContext, "mobile_no"));
			map.put("password", SharedPreferencesConfig.getStringConfig(mContext, "password"));
			map.put("numberId", SharedPreferencesConfig.getStringConfig(mContext, "num_id"));
			map.put("validateCode", SharedPreferencesConfig.getStringConfig(mContext, "code"));
			map.put("regUserName", Name.getText().toString());
			map.put("idCardLast4", IdCard.getText().toString());
			map.put("userTypeId", userTypeId);
			map.put("nickName", SharedPreferencesConfig.getStringConfig(mContext, "nick_name"));
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.FinishZhuce;
			System.out.println("完成注册地址"+url);
			RequestParams params = new RequestParams();
			params.put("accessId", "YOUR_ACCESS_ID");
			params.put("mobileNo", SharedPreferencesConfig.getStringConfig(mContext, "mobile_no"));
			params.put("password", SharedPreferencesConfig.getStringConfig(mContext, "password"));
			params.put("numberId", SharedPreferencesConfig.getStringConfig(mContext, "num_id"));
			params.put("validateCode", SharedPreferencesConfig.getStringConfig(mContext, "code"));
			params.put("regUserName", Name.getText().toString());
			params.put("idCardLast4", IdCard.getText().toString());
			params.put("nickName", SharedPreferencesConfig.getStringConfig(mContext, "nick_name"));
			params.put("userTypeId", userTypeId);
			// The sign is computed from map, not from params, so any field added to params must
			// also be added to map for the two to stay in step.
			params.put("sign", ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map));
			client.post(url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					try {
						// The body is parsed as JSON, and its "header" value is read as a string
						// and parsed a second time as an object.
						JSONObject jsonobj = new JSONObject(new String(responseBody));
						JSONObject head = new JSONObject(jsonobj.getString("header"));
						// Success means state equals "0000". The five saved registration values
						// are then blanked before LoginActivity starts; any other state shows the
						// server's msg.
						if(head.getString("state").equals("0000")){
							SharedPreferencesConfig.saveStringConfig(mContext, "mobile_no", "");
							SharedPreferencesConfig.saveStringConfig(mContext, "password", "");
							SharedPreferencesConfig.saveStringConfig(mContext, "num_id", "");
							SharedPreferencesConfig.saveStringConfig(mContext, "code", "");
							SharedPreferencesConfig.saveStringConfig(mContext, "nick_name", "");
							Intent intent = new Intent(mContext,LoginActivity.class);
							startActivity(intent);
						}else{
							showToast(head.getString("msg"));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("完成注册"+new String(responseBody));
					super.onSuccess(statusCode, headers, responseBody);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// Transport or HTTP failures are handed to GetFail without reading the
					// response body.
					GetFail();
				}
			});
			}else{
				showNoNet();
			}
		}
		/**
		 * Inflates a fresh dialog layout on each call, then rebinds the icon, row and close-button
		 * fields to the new views.
		 */
		private void Showdialog() {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_selectshenfen, null);
			dialog.setDialogView(view);
			dialog.setDialogPostion(Gravity.CENTER, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Touches outside the dialog do not close it, so btn_login is this code's way out; its
			// handler also hides the overlay.
			dialog.setDialgCancelOutSide(false);
			dialog.show();
			qinshu = (ImageView) view.findViewById(R.id.qinshu);
			yezhu = (ImageView) view.findViewById(R.id.yezhu);
			zuhu = (ImageView) view.findViewById(R.id.zuhu);
			btn_close = (Button) view.findViewById(R.id.btn_login);
			rl_yezhu=(RelativeLayout) view.findViewById(R.id.rl_yezhu);
			
			rl_qinshu=(RelativeLayout) view.findViewById(R.id.rl_qinshu);
			rl_zuhu=(RelativeLayout) view.findViewById(R.id.rl_zuhu);
			rl_yezhu.setOnClickListener(new FinalClickListener());
			rl_qinshu.setOnClickListener(new FinalClickListener());
			rl_zuhu.setOnClickListener(new FinalClickListener());
			btn_close.setOnClickListener(new FinalClickListener());
		}
		
	}
}
