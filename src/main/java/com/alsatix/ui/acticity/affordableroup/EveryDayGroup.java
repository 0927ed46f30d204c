/*
 * Shows one group entry, picked by the "group_id" extra of the launching intent, and lets a
 * logged-in member join it, reward it, comment on it or call its phone number. onResume calls
 * GetData, which posts a signed request and fills the views, the WebView and the comment list from
 * the "data" object of the reply. JoinGroup, DaShang and Pinglun post similar signed requests.
 * DaShang and Pinglun call GetData again after a reply, while JoinGroup only updates isjoin and
 * the button label. Initview must run before Addlisten, and showDialog must run before the submit
 * click reaches Pinglun.
 */
package com.alsatix.ui.acticity.affordableroup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.listen.OnClickAvoidForceListener;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.acticity.login.LoginActivity;
import com.alsatix.ui.adapter.SummondeMeaaageAdapter;
import com.alsatix.ui.views.CustomAlertDialog;
import com.alsatix.ui.views.CustomerDialog;
import com.alsatix.ui.views.ListViewForScrollView;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ZDevMD5Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EveryDayGroup extends BaseActivity {
	/**
	 * GetData fills these views; dasahng and pinglun show the lengths of heartList and commentList
	 * as counts.
	 */
	TextView dasahng, pinglun, adress, collect, title, connect, phone, ask,
			alreadyjoin;
	Context mContext;
	Button btn_submit;
	EditText edit_connect;
	Intent intent;
	SummondeMeaaageAdapter adapter;
	List<Map<String, Object>> mList;
	ListViewForScrollView listView;
	Button Join;
	/**
	 * Holds the server's "isJoin" value, where "0" means not joined, and JoinGroup sets it to "1".
	 * It stays null until the first GetData reply arrives, so "0".equals(isjoin) is false before
	 * then.
	 */
	String isjoin;
	ImageView imageView;
	WebView webView;
	private CustomerDialog dialog;
	/**
	 * MIME type for loadDataWithBaseURL; the encoding is also passed as its own argument.
	 */
	static final String mimeType = "text/html;charset=UTF-8";
	private CustomAlertDialog dialog1;

	/**
	 * Handles clicks on the call dialog. Confirm starts ACTION_CALL with the number shown in phone
	 * at that moment, which on Android needs the CALL_PHONE permission. Cancel dismisses dialog1.
	 */
	private OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {
		@Override
		public void onClickAvoidForce(View v) {
			switch (v.getId()) {
			case R.id.btn_custom_alertdialog_confirm:
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse("tel:"
						+ phone.getText().toString()));
				startActivity(intent);
				break;

			case R.id.cannel:
				dialog1.dismiss();
				break;
				
			default:
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.everydaygroup_layout);
		// Initview has to come first: Addlisten calls setOnClickListener on fields that Initview
		// assigns, and those calls would throw NullPointerException on null views.
		Initview();
		Addlisten();
	}

	private void Addlisten() {
		dasahng.setOnClickListener(new ButtonClickListener());
		pinglun.setOnClickListener(new ButtonClickListener());
		collect.setOnClickListener(new ButtonClickListener());
		Join.setOnClickListener(new ButtonClickListener());
		ask.setOnClickListener(new ButtonClickListener());
	}

	/**
	 * Sends the join fields in the URL query, built by ZDevMD5Utils.PJ, with a sign from getMd5
	 * over the same map. LinkedHashMap iterates in insertion order: accessId, groupId, regUserId.
	 */
	private void JoinGroup() {
		if (NetworkUtil.isOnline(mContext)) {
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("accessId", "YOUR_ACCESS_ID");
			map.put("groupId", intent.getStringExtra("group_id"));
			map.put("regUserId",
					SharedPreferencesConfig.getStringConfig(mContext,
							"member_id"));
			String url = Constant.JoinGroup + "&"
					+ ZDevMD5Utils.PJ(map) + "&sign="
					+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			AsyncHttpClient client = new AsyncHttpClient();
			System.out.println("团地址" + url);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					System.out.println("加入团" + new String(arg2));
					try {
						JSONObject jsonObject = new JSONObject(
								new String(arg2));
						JSONObject jsonObject2 = new JSONObject(
								jsonObject.getString("header"));
						// A header state of "0000" counts as success. The label and isjoin change
						// locally without a refetch; any other state only shows the server's msg.
						if (jsonObject2.getString("state").equals("0000")) {
							showToast(jsonObject2.getString("msg"));
							isjoin = "1";
							Join.setText("已参团");
						} else {
							showToast(jsonObject2.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(arg0, arg1, arg2);
				}
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					// Any HTTP failure goes to GetFail, and the join state stays unchanged.
					GetFail();
				}
			});
		} else {
			showNoNet();
		}
	}

	/**
	 * Unlike the other requests, this one sends its fields in a form body through RequestParams.
	 * The map only feeds getMd5 for the sign, so it holds the same four values. edit_connect is
	 * read here, so showDialog must have assigned it.
	 */
	private void Pinglun() {
		if (NetworkUtil.isOnline(mContext)) {
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("accessId", "YOUR_ACCESS_ID");
			map.put("groupId", intent.getStringExtra("group_id"));
			map.put("content", edit_connect.getText().toString());
			map.put("regUserId",
					SharedPreferencesConfig.getStringConfig(mContext,
							"member_id"));
			String url = Constant.Grouppinglun;
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("accessId", "YOUR_ACCESS_ID");
			params.put("groupId", intent.getStringExtra("group_id"));
			params.put("content", edit_connect.getText().toString());
			params.put("regUserId",
					SharedPreferencesConfig.getStringConfig(mContext,
							"member_id"));
			params.put("sign", ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map));
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					System.out.println(new String(arg2));
					// Reloads on any successful HTTP reply, whatever the body says, so the new
					// comment and the updated count appear.
					GetData();
					super.onSuccess(arg0, arg1, arg2);
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					GetFail();
				}
			});
		} else {
			showNoNet();
		}
	}

	/**
	 * Inflates a new dialog_pinglun view on every call and rebinds btn_submit and edit_connect to
	 * it, so Pinglun always reads the latest dialog's text. The dialog sits at the bottom, spans
	 * the full width and closes on an outside tap.
	 */
	private void showDialog() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_pinglun, null);
		dialog.setDialogView(v);
		dialog.setDialogPostion(Gravity.BOTTOM, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setDialgCancelOutSide(true);
		dialog.show();
		btn_submit = (Button) v.findViewById(R.id.btn_submit);
		edit_connect = (EditText) v.findViewById(R.id.edit);
		btn_submit.setOnClickListener(new ButtonClickListener());
	}

	/**
	 * One click router for the activity and the comment dialog. Join, reward and comment first
	 * check for an empty member_id and open LoginActivity instead of acting.
	 */
	class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.btn_login:
				if (SharedPreferencesConfig.getStringConfig(mContext,
						"member_id").equals("")) {
					Intent intent = new Intent(mContext,
							LoginActivity.class);
					startActivity(intent);
				} else {
					// Joins only when the server said "0". Any other value, including null before
					// data loads, shows the toast instead.
					if ("0".equals(isjoin)) {
						Join.setText("我要团");
						JoinGroup();
					} else {
						showToast("请联系物业取消");
					}
				}
				break;
			case R.id.dasahng:
				if (SharedPreferencesConfig.getStringConfig(mContext,
						"member_id").equals("")) {
					Intent intent = new Intent(mContext,
							LoginActivity.class);
					startActivity(intent);
				} else {
					DaShang();
				}
				break;
			case R.id.pinglun:
				if (SharedPreferencesConfig.getStringConfig(mContext,
						"member_id").equals("")) {
					Intent intent = new Intent(mContext,
							LoginActivity.class);
					startActivity(intent);
				} else {
					showDialog();
				}
				break;
			case R.id.btn_submit:
				// Pinglun reads the EditText synchronously before the request goes out, so
				// dismissing the dialog afterwards does not lose the text.
				Pinglun();
				dialog.dismiss();
				break;
			case R.id.ask:
				// The dialog routes its confirm and cancel buttons to listener, which dials the
				// number shown in phone.
				dialog1 = new CustomAlertDialog(mContext,listener);
				dialog1.setTitle("提 示");
				dialog1.setMessage("确认拨打" + phone.getText().toString()
						+ "吗");
				break;
			default:
				break;
			}
		}
	}

	private void Initview() {
		// Assigned first because CustomerDialog and the later network calls use mContext.
		mContext = this;
		setTitle("天天团");
		intent = getIntent();
		ask = (TextView) findViewById(R.id.ask);
		ask.setVisibility(View.VISIBLE);
		listView = (ListViewForScrollView) findViewById(R.id.list);
		imageView = (ImageView) getView(R.id.img);
		phone = (TextView) getView(R.id.phone);
		adress = (TextView) getView(R.id.adress);
		dasahng = (TextView) getView(R.id.dasahng);
		pinglun = (TextView) getView(R.id.pinglun);
		collect = (TextView) getView(R.id.collect);
		title = (TextView) getView(R.id.title);
		connect = (TextView) getView(R.id.connect);
		// One CustomerDialog is reused; showDialog swaps its content view each time.
		dialog = new CustomerDialog(mContext);
		Join = (Button) getView(R.id.btn_login);
		ListviewCannelbg(listView);
		webView = (WebView) getView(R.id.every_web);
		alreadyjoin = (TextView) getView(R.id.joined);
	}

	/**
	 * Each call builds a new mList and a new adapter, so refreshes after a comment or reward
	 * replace the list instead of appending to it.
	 */
	private void GetData() {
		if (NetworkUtil.isOnline(mContext)) {
			mList = new ArrayList<Map<String, Object>>();
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("accessId", "YOUR_ACCESS_ID");
			map.put("groupId", intent.getStringExtra("group_id"));
			map.put("regUserId",
					SharedPreferencesConfig.getStringConfig(mContext,
							"member_id"));
			System.out.println("单个ID" + intent.getStringExtra("group_id"));
			String url = Constant.GroupMessage + "&"
					+ ZDevMD5Utils.PJ(map) + "&sign="
					+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			System.out.println("单个团购" + url);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// The loading dialog opens on start and closes in both onSuccess and onFailure
					// when hDialog is non-null.
					Showloading();
					super.onStart();
				}
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					if(hDialog != null) {
						Dissloading();
					} 
					System.out.println(new String(arg2));
					try {
						JSONObject jsonObject = new JSONObject(
								new String(arg2));
						JSONObject datajson = new JSONObject(
								jsonObject.getString("data"));
						isjoin = datajson.getString("isJoin");
						// Any isJoin other than "0" marks the group as joined.
						if (!isjoin.equals("0")) {
							Join.setText("已参团");
						}
						// Nested catch: a missing or bad "content" leaves the WebView empty, but
						// the remaining fields still load.
						try {
							String datastring = datajson.getString("content");
							webView.loadDataWithBaseURL(null, datastring, mimeType, "UTF-8", null);
						} catch (Exception e) {
						}
						title.setText(datajson.getString("title"));
						connect.setText(datajson.getString("des"));
						phone.setText(datajson.getString("phone"));
						adress.setText(datajson.getString("address"));
						imageLoader.displayImage(datajson.getString("imgFull"),imageView, options);
						JSONArray heartlist = datajson.getJSONArray("heartList");
						// For example, a heartList of three entries gives the reward label with
						// "(3)"; the comment label uses commentList the same way.
						dasahng.setText("打赏(" + heartlist.length() + ")");
						JSONArray commentlist = datajson
								.getJSONArray("commentList");
						pinglun.setText("评论(" + commentlist.length() + ")");
						alreadyjoin.setText("已报名人数"
								+ datajson.getString("joinCount"));
						// Each comment becomes a map with the keys date, name, connect and img for
						// SummondeMeaaageAdapter. A missing photoFull just leaves img out.
						for (int i = 0; i < commentlist.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							String username = commentlist.getJSONObject(i)
									.getString("regUserName");
							String starttime = commentlist.getJSONObject(i)
									.getString("starttimeStamp");
							String connect = commentlist.getJSONObject(i)
									.getString("content");
							map.put("date", starttime);
							map.put("name", username);
							map.put("connect", connect);
							try {
								String url = commentlist.getJSONObject(i)
										.getString("photoFull");
								map.put("img", url);
							} catch (Exception e) {
							}
							mList.add(map);
						}
						adapter = new SummondeMeaaageAdapter(mContext);
						adapter.setList(mList);
						listView.setAdapter(adapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(arg0, arg1, arg2);
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					if(hDialog != null) {
						Dissloading();
					} 
					GetFail();
				}
			});
		} else {
			showNoNet();
		}
	}

	/**
	 * Shows the header msg without checking state, then refetches so the reward count updates.
	 */
	private void DaShang() {
		if (NetworkUtil.isOnline(mContext)) {
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

			map.put("accessId", "YOUR_ACCESS_ID");
			map.put("groupId", intent.getStringExtra("group_id"));
			map.put("regUserId",
					SharedPreferencesConfig.getStringConfig(mContext,
							"member_id"));
			String url = Constant.GroupDasahng + "&"
					+ ZDevMD5Utils.PJ(map) + "&sign="
					+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					System.out.println(new String(arg2));
					try {
						JSONObject jsonObject = new JSONObject(
								new String(arg2));
						JSONObject jsonObject2 = new JSONObject(
								jsonObject.getString("header"));
						showToast(jsonObject2.getString("msg"));
						GetData();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(arg0, arg1, arg2);
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					GetFail();
				}
			});
		} else {
			showNoNet();
		}

	}

	@Override
	protected void onResume() {
		// Runs on every resume, so coming back from LoginActivity reloads isJoin for the newly
		// stored member_id.
		GetData();
		super.onResume();
	}
}
