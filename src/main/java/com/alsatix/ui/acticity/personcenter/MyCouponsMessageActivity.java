/*
 * Shows the details of one coupon, chosen by the "couponId" extra of the launching Intent, and
 * lets a member claim it, use it, tip it and comment on it. onCreate binds the views, sends the
 * detail request and then attaches the click listeners. Every action posts to its own endpoint
 * with accessId, couponId and usually regUserId, together with a sign computed over those same
 * parameters. The tip and comment responses call GetData again, which refreshes the counts and the
 * comment list. The string flags isget and isuse are set by the detail, claim and use responses,
 * and they decide what the claim button does.
 */
package com.alsatix.ui.acticity.personcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.alsatix.utils.ToastManager;
import com.alsatix.utils.ZDevMD5Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人优惠券的详情页面
 */
public class MyCouponsMessageActivity extends BaseActivity {

	// 优惠券标题、内容
	TextView title, connect;
	// 优惠券联系方式、使用期限
	TextView phone, date;
	// 打赏、评论、收藏
	TextView dasahng, pinglun, collect;
	// 优惠券
	TextView code;
	// listview
	ListViewForScrollView listView;
	// intent
	Intent intent = null;
	// webview h5的展示
	WebView webView;
	// 评论列表的数据
	List<Map<String, Object>> mList;
	// 评论的adapter
	SummondeMeaaageAdapter adapter;
	// 优惠券图片
	ImageView imageView;
	// 评论对话框
	private CustomerDialog dialog;
	// 评论对话框里的确定
	Button btn_submit;
	// 输入的评论内容
	EditText edit_connect;
	// webView标识
	static final String mimeType = "text/html;charset=UTF-8";
	// 打赏次数，评论次数
	int dashangnum, punglunnum;
	// 确认使用优惠券的dialog
	private CustomAlertDialog tishidialog;
	// 优惠券是否领取的标记，1为已领取，0为未领取
	String isget = "0";
	// 优惠券是否使用的标记
	String isuse = "0";
	// 领取优惠券
	TextView Lingquan;
	// 上下文的对象
	Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before Initview, because Initview looks up every widget by id.
		setContentView(R.layout.mycouponmessage_layout);
		// Initview has to come first: GetData reads mContext and intent, and Addlisten attaches
		// listeners to views that Initview assigns.
		Initview();
		GetData();
		Addlisten();
	}

	/**
	 * 添加对应的监听事件
	 */
	private void Addlisten() {
		// One listener class serves all four views and dispatches on the view id, so a new action
		// needs a matching case in CouponClickListener.onClick.
		dasahng.setOnClickListener(new CouponClickListener());
		pinglun.setOnClickListener(new CouponClickListener());
		collect.setOnClickListener(new CouponClickListener());
		Lingquan.setOnClickListener(new CouponClickListener());
	}

	/**
	 * 初始化控件
	 */
	private void Initview() {
		mContext = this;
		setTitle("优惠券");
		// The Intent is kept in a field because every request reads its "couponId" extra again.
		intent = getIntent();
		// 优惠券标题
		title = (TextView) getView(R.id.title);
		// 优惠券介绍
		connect = (TextView) getView(R.id.connect);
		// 联系方式
		phone = (TextView) getView(R.id.phone);
		// 使用期限
		date = (TextView) getView(R.id.date);
		// 优惠券码
		code = (TextView) getView(R.id.code);
		// 打赏
		dasahng = (TextView) getView(R.id.dasahng);
		// 评论
		pinglun = (TextView) getView(R.id.pinglun);
		// 收藏
		collect = (TextView) getView(R.id.shoucang);
		// 含有个人头像，评论内容，评论时间
		listView = (ListViewForScrollView) getView(R.id.list);
		ListviewCannelbg(listView);
		// 评论时出现的dialog
		dialog = new CustomerDialog(mContext);
		// 图标的展示
		imageView = (ImageView) getView(R.id.img);
		// 优惠券的详情网页
		webView = (WebView) getView(R.id.youhui_web);
		// 领取优惠券
		Lingquan = (TextView) getView(R.id.lingquan);
	}

	/**
	 * 获取优惠券详情
	 */
	private void GetData() {
		if (NetworkUtil.isOnline(mContext)) {
			
			// The list is recreated on every call, so a refresh after a comment or tip rebuilds
			// the comments instead of appending to the old ones.
			mList = new ArrayList<Map<String, Object>>();
			LinkedHashMap<String, String> params1 = new LinkedHashMap<String, String>();
			params1.put("accessId", "YOUR_ACCESS_ID");
			// The LinkedHashMap keeps insertion order (accessId, couponId, then regUserId when
			// present), and both the query string and the sign below are built from this same map.
			params1.put("couponId", intent.getStringExtra("couponId"));
			try {
				// regUserId is sent only for a logged-in member, meaning a non-empty "member_id".
				// If the lookup throws, the exception is swallowed and the request goes out
				// without regUserId.
				if (!SharedPreferencesConfig.getStringConfig(
						mContext, "member_id").equals("")) {
					params1.put("regUserId", SharedPreferencesConfig
							.getStringConfig(mContext,
									"member_id"));
				}
			} catch (Exception e1) {

			}
			System.out.println("单个ID"+intent.getStringExtra("couponId"));
			// The URL is the endpoint constant, then "&" and the parameters rendered by
			// ZDevMD5Utils.PJ, then "&sign=" and a value from ZDevMD5Utils.getMd5 over the same
			// map.
			final String url = Constant.DangeYHq
					+ "&"
					+ ZDevMD5Utils.PJ(params1)
					+ "&sign="
					+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY",
							params1);
			System.out.println("单个优惠券"+url);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					System.out.println(new String(responseBody));
					try {
						JSONObject jsonObject = new JSONObject(new String(
								responseBody));
						// The coupon fields sit inside a "data" member that holds a JSON string,
						// so that string is parsed a second time.
						JSONObject json = new JSONObject(jsonObject.getString("data"));
						 title.setText(json.getString("couponName"));
						 try {
							// isGet is read inside its own try, so if it is missing, isget keeps
							// its previous value and the button text is left unchanged. "1" shows
							// the coupon code; any other value hides it.
							isget = json.getString("isGet");
							if (isget.equals("1")) {
								 Lingquan.setText("已领券");
								 code.setVisibility(View.VISIBLE);
							}
							else{
								 Lingquan.setText("立即领券");
								 code.setVisibility(View.GONE);
							}
								
							
						} catch (Exception e) {
						}
							 // A missing usetimeStamp raises JSONException, and the outer catch
							 // then skips all the remaining fields. Only "0" or "" counts as
							 // unused; any other value marks the coupon used.
							 String usetime=json.getString("usetimeStamp");
							 if(!usetime.equals("0")&&!usetime.equals("")){
								 Lingquan.setText("已使用");
								 isuse="1";
							 }
						 connect.setText(json.getString("des"));
						 imageLoader.displayImage(json.getString("imgFull"), imageView);
						 phone.setText(json.getString("phone"));
						 date.setText(json.getString("useLimit"));
						 code.setText(json.getString("couponCode"));
						 
						 try {
							 String data=json.getString("content");
							 
							// A null base URL is passed, so the HTML "content" loads as a
							// standalone page. If the key is missing, the WebView keeps whatever
							// it showed before.
							webView.loadDataWithBaseURL(null, data, mimeType, "UTF-8", null);	
						} catch (Exception e) {
							
						}
						// The counts come from the array lengths. For example, a heartList with 3
						// entries gives "打赏(3)" and dashangnum = 3.
						JSONArray dashangarray=json.getJSONArray("heartList");
						 dasahng.setText("打赏("+dashangarray.length()+")");
						 dashangnum=dashangarray.length();
						JSONArray pinglunarray=json.getJSONArray("commentList");
						 pinglun.setText("评论("+pinglunarray.length()+")");
						 punglunnum=pinglunarray.length();
						// Each comment becomes a map with the keys date, name, connect and
						// optionally img, which is what SummondeMeaaageAdapter receives. A missing
						// regUserName, starttimeStamp or content aborts the loop.
						for(int i=0;i<pinglunarray.length();i++){
							 Map<String, Object> map = new HashMap<String, Object>();
							 String name= pinglunarray.getJSONObject(i).getString("regUserName");
							 String starttime =pinglunarray.getJSONObject(i).getString("starttimeStamp");
							 String content =pinglunarray.getJSONObject(i).getString("content");
							 map.put("date", starttime);
							 map.put("name", name);
							 map.put("connect", content);
							 try {
								 // The avatar is optional: when photoFull is absent, the map
								 // simply has no "img" key.
								 map.put("img", pinglunarray.getJSONObject(i).getString("photoFull"));	
							} catch (Exception e) {
							}
							 mList.add(map);
						 }
						 // A new adapter is set on every response, replacing the previous one
						 // rather than notifying it.
						 adapter = new SummondeMeaaageAdapter(
									mContext);
							adapter.setList(mList);
							listView.setAdapter(adapter);
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// Any HTTP failure goes to BaseActivity's GetFail; nothing on screen is
					// changed.
					GetFail();
				}
			});
		} else {
			showNoNet();
		}
	}
	/**
	 * UseCoupon is reached only from the confirm button of tishidialog, so tishidialog is non-null
	 * here. The dialog is dismissed before the request is sent.
	 */
	private void UseCoupon(){
		if (NetworkUtil.isOnline(mContext)) {
			tishidialog.dismiss();
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("accessId", "YOUR_ACCESS_ID");
			params.put("couponId", intent.getStringExtra("couponId"));
			// Unlike GetData, regUserId is always sent here, because only a claimed coupon can
			// reach this call.
			params.put("regUserId", SharedPreferencesConfig.getStringConfig(
					mContext, "member_id"));
			String url = Constant.couponuse
					+ "&"
					+ ZDevMD5Utils.PJ(params)
					+ "&sign="
					+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY",
							params);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					System.out.println(new String(responseBody));
					try {
						JSONObject jsonobject = new JSONObject(new String(
								responseBody));
						JSONObject jsonobject1 = new JSONObject(
								jsonobject.getString("header"));
						// Only a header state of "0000" counts as success. It flips isuse to "1",
						// so a later tap on the claim button only shows the already-used toast;
						// any other state shows the server's msg.
						if (jsonobject1.getString("state").equals("0000")) {
							MyCouponsMessageActivity.this.showToast("使用成功");
							Lingquan.setText("已使用");
							isuse="1";
						} else {
							MyCouponsMessageActivity.this.showToast(jsonobject1
									.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					GetFail();
				}
			});
		} else {
			showNoNet();
		}
	}
	/**
	 * 点击事件的监听器
	 */
	class CouponClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// The tip and comment cases send a guest (empty "member_id") to LoginActivity; the
			// claim case has no such check.
			switch (arg0.getId()) {
			// 打赏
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
			// 评论
			case R.id.pinglun:
				if (SharedPreferencesConfig.getStringConfig(mContext,
						"member_id").equals("")) {
					Intent intent = new Intent(mContext,
							LoginActivity.class);
					startActivity(intent);
				} else {
					// The soft keyboard is toggled 300 ms later on the Timer's thread. By then
					// showDialog, which runs straight after scheduling, has assigned edit_connect,
					// so its context is available.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							InputMethodManager inputManager = (InputMethodManager) edit_connect
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							inputManager.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}, 300);

					showDialog();
				}
				break;
			// 对于评论对话框确定的操作
			case R.id.btn_submit:
				// Pinglun reads the text from edit_connect, so it must run before the dialog is
				// dismissed.
				Pinglun(); 
				dialog.dismiss();
				break;
			// 领取
			case R.id.lingquan:
				// The claim button acts by state: claimed and unused asks for confirmation,
				// unclaimed claims the coupon, and claimed and used shows a toast. The combination
				// isget "0" with isuse "1" matches no branch.
				if(isget.equals("1")&&isuse.equals("0")){
				// The confirmation dialog gets the listener field, whose confirm button calls
				// UseCoupon.
				tishidialog = new CustomAlertDialog(mContext, listener);
				tishidialog.setTitle("提 示");
				tishidialog.setMessage("确认使用该优惠券吗");
				}
				else if(isget.equals("0")){
					GetCoupon();
				}else if(isget.equals("1")&&isuse.equals("1")){
					MyCouponsMessageActivity.this.showToast("您已使用该优惠券");
				}
				break;
			default:
				break;
			}
		}
		/**
		 * Claims the coupon. The request is signed like the others, but no onFailure is
		 * overridden, and when offline a toast is shown instead of showNoNet.
		 */
		private void GetCoupon() {
			if (NetworkUtil.isOnline(mContext)) {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("accessId", "YOUR_ACCESS_ID");
				params.put("couponId", intent.getStringExtra("couponId"));
				params.put("regUserId", SharedPreferencesConfig.getStringConfig(
						mContext, "member_id"));
				AsyncHttpClient client = new AsyncHttpClient();
				final String url = Constant.Getcoupon
						+ "&"
						+ ZDevMD5Utils.PJ(params)
						+ "&sign="
						+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY",
								params);
				client.post(url, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						System.out.println(new String(responseBody));
						try {
							JSONObject jsonobject = new JSONObject(new String(
									responseBody));
							JSONObject jsonobject1 = new JSONObject(
									jsonobject.getString("header"));
							// On success the code is shown and the coupon counts as claimed.
							if (jsonobject1.getString("state").equals("0000")) {
								isget = "1";
								Lingquan.setText("已领券");
								code.setVisibility(View.VISIBLE);
							} else {
								ToastManager.getInstance(mContext).showToast(
										jsonobject1.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, responseBody);
					}
				});
			} else {
				ToastManager.getInstance(mContext).showToast("无网络连接");
			}
		}
		/**
		 * 显示评论的dialog
		 */
		private void showDialog() {
			// A new view is inflated on every call, so btn_submit and edit_connect always point at
			// the dialog currently shown.
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_pinglun, null);
			dialog.setDialogView(v);
			// The dialog sits at the bottom of the screen, spans its full width, is as tall as its
			// content, and closes on an outside touch.
			dialog.setDialogPostion(Gravity.BOTTOM, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.setDialgCancelOutSide(true);
			dialog.show();
			btn_submit = (Button) v.findViewById(R.id.btn_submit);
			edit_connect = (EditText) v.findViewById(R.id.edit);
			// The submit button gets its own CouponClickListener, so its tap is handled by the
			// R.id.btn_submit case.
			btn_submit.setOnClickListener(new CouponClickListener());
		}

		/**
		 * 进行评论的网络请求
		 */
		private void Pinglun() {
			if (NetworkUtil.isOnline(mContext)) {
				// This map is used only to compute the sign; the fields actually sent are the
				// identical values in params1, in the POST body rather than the URL.
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("accessId", "YOUR_ACCESS_ID");
				params.put("couponId", intent.getStringExtra("couponId"));
				params.put("content", edit_connect.getText().toString());
				params.put("regUserId", SharedPreferencesConfig.getStringConfig(
						mContext, "member_id"));
				
				final String url = Constant.couponpinglun;
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params1 = new RequestParams();
				params1.put("accessId", "YOUR_ACCESS_ID");
				params1.put("couponId", intent.getStringExtra("couponId"));
				params1.put("content", edit_connect.getText().toString());
				params1.put("regUserId", SharedPreferencesConfig.getStringConfig(
						mContext, "member_id"));
				params1.put("sign", ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", params));
				client.post(url, params1, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						System.out.println(new String(responseBody));
						// The response is not checked: any success status reloads the details,
						// which updates the comment count and the list.
						GetData();
						super.onSuccess(statusCode, headers, responseBody);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						GetFail();
					}
				});
			} else {
				showNoNet();
			}
		}

		/**
		 * 打赏的网络请求
		 */
		private void DaShang() {
			if (NetworkUtil.isOnline(mContext)) {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("accessId", "YOUR_ACCESS_ID");
				params.put("couponId", intent.getStringExtra("couponId"));
				params.put("regUserId", SharedPreferencesConfig.getStringConfig(
						mContext, "member_id"));
				final String url = Constant.couponDashang
						+ "&"
						+ ZDevMD5Utils.PJ(params)
						+ "&sign="
						+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY",
								params);
				AsyncHttpClient client = new AsyncHttpClient();
				client.post(url, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						System.out.println(new String(responseBody));
						try {
							JSONObject jsonobject = new JSONObject(new String(
									responseBody));
							JSONObject jsonobject1 = new JSONObject(
									jsonobject.getString("header"));
							// The server's msg is shown whether or not the tip succeeded, and then
							// the details are reloaded to refresh the tip count.
							MyCouponsMessageActivity.this.showToast(jsonobject1
									.getString("msg"));
							GetData();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, responseBody);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						GetFail();
					}
				});
			} else {
				showNoNet();
			}
		}
	}

	/**
	 * 确认使用优惠券对话框的按钮监听
	 */
	private OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {
		@Override
		public void onClickAvoidForce(View v) {
			switch (v.getId()) {
			case R.id.btn_custom_alertdialog_confirm:
				UseCoupon();
				break;

			case R.id.cannel:
				tishidialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

}
