/*
 * Shows one topic that arrives as JSON on the launching intent: its author, text, start time, up
 * to three images, reward count and replies. It also lets the signed-in member reward or cancel a
 * reward, collect or uncollect the topic, and post a comment. onCreate runs Initview, GetData,
 * IsCollect and Addlisten in that order, so views and mContext exist before parsing fills them,
 * and topic_id is set before IsCollect sends it. Every server call is an AsyncHttpClient POST
 * carrying accessId, topicId, the member id and an MD5 sign from ZDevMD5Utils, and a header state
 * of "0000" counts as success. Responses update shared fields (iscollect, isdashang, dasahngnum,
 * currentpinglun, mList) that later taps read, and one CustomerDialog is reused for both the
 * comment input and the points popup.
 */
package com.alsatix.ui.acticity.jijizhazha;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.acticity.youke.ImagePageShowActivity;
import com.alsatix.ui.adapter.SummondeMeaaageAdapter;
import com.alsatix.ui.views.CircleImageView;
import com.alsatix.ui.views.CustomerDialog;
import com.alsatix.ui.views.ListViewForScrollView;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ZDevMD5Utils;

import java.util.ArrayList;
import java.util.Date;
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

public class JiZhaMessageActivity extends BaseActivity {
	/**
	 * Reply rows handed to the adapter, each a map with keys date, name and connect, plus img when
	 * a photo is known. GetData fills it first and Pinglun appends to it.
	 */
	List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	Context mContext;
	ImageView head, img1, img2, img3,img_collect;
	TextView connect, name, time, dashang, pinglun, jifennum,collect;
	Intent intent;
	private CustomerDialog dialog;
	Button btn_submit, btn_close;
	/**
	 * Image URLs in the order the pager should show them; index N matches the "posite" value sent
	 * when imgN+1 is tapped.
	 */
	String[] IMAGES;

	/**
	 * iscollect is "1" when the member has collected the topic, "0" when not, and null until a
	 * server reply sets it.
	 */
	String topic_id,iscollect;
	/**
	 * dasahngnum starts from heartCount and is then moved by one on each successful reward or
	 * cancel. currentpinglun starts from the reply count and grows by one per stored comment.
	 */
	int page = 1, dasahngnum, currentpinglun;
	EditText edit_connect;
	SummondeMeaaageAdapter adapter;
	CircleImageView circleImageView;
	ListViewForScrollView listView;
	/**
	 * get_jifennum holds the header msg of a successful comment reply, shown in the points dialog.
	 * isdashang is "0" or "1" for the member's reward state and chooses the endpoint in Dasahng.
	 */
	String get_jifennum,tocpic_id,isdashang;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jizhamessage_layout);
		// Initview must come first because it sets mContext and the views that GetData and
		// IsCollect write into.
		Initview();
		GetData();
		// IsCollect sends topic_id, so it depends on GetData having parsed it; offline, it goes
		// out as null.
		IsCollect();
		Addlisten();
		
	}



	/**
	 * Asks the server whether the member has collected this topic. State "0000" is read as
	 * collected (iscollect "1", comment icon), and any other state as not collected ("0", shoucang
	 * icon). Offline, only a toast is shown and iscollect stays null.
	 */
	private void IsCollect() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> parms = new HashMap<String, String>();
			parms.put("accessId", "YOUR_ACCESS_ID");
			parms.put("topicId",topic_id);
			parms.put("regUserId", SharedPreferencesConfig.getStringConfig(
					mContext, "member_id"));
			AsyncHttpClient client = new AsyncHttpClient();
			String sign = "";
			String url = "";
			// The sign is computed over the same map that PJ turns into the query string, so every
			// parameter travels in the URL, not the body.
			sign = ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", parms);

			url = Constant.Iscollect + "&" + ZDevMD5Utils.PJ(parms) + "&sign="
					+ sign;
			client.post(url, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					System.out
							.println("是否已经收藏" + new String(responseBody));
					
					try {
						JSONObject ob = new JSONObject(new String(responseBody));
						JSONObject header = new JSONObject(ob.getString("header"));
						if (header.getString("state").equals("0000")) {
							iscollect = "1";
							img_collect.setImageResource(R.drawable.comment);
						} else {
							iscollect = "0";
							img_collect.setImageResource(R.drawable.shoucang);
						}
						 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					GetFail();
				}
			});
		}else {
			showToast("无网络连接");
		}
	}



	/**
	 * Each view gets its own listener instance; ActionClickListener has no fields, so all
	 * instances behave the same and dispatch on the view id.
	 */
	private void Addlisten() {
		dashang.setOnClickListener(new ActionClickListener());
		pinglun.setOnClickListener(new ActionClickListener());
		img1.setOnClickListener(new ActionClickListener());
		img2.setOnClickListener(new ActionClickListener());
		img3.setOnClickListener(new ActionClickListener());
		collect.setOnClickListener(new ActionClickListener());

	}

	/**
	 * Sets mContext, which every later network check, dialog and adapter uses, and keeps the
	 * launching intent for GetData to read.
	 */
	private void Initview() {
		mContext = this;
		setTitle("叨叨喳喳");
		listView = (ListViewForScrollView) findViewById(R.id.list);

		circleImageView = (CircleImageView) getView(R.id.imgdddd);
		name = (TextView) getView(R.id.name);
		connect = (TextView) getView(R.id.theme);
		time = (TextView) getView(R.id.time);
		img1 = (ImageView) getView(R.id.img1);
		img2 = (ImageView) getView(R.id.img2);
		img3 = (ImageView) getView(R.id.img3);
		dashang = (TextView) getView(R.id.dashang);
		pinglun = (TextView) getView(R.id.pinglun);
		// This field is later overwritten with the outgoing intent when an image is tapped;
		// GetData has already read the extras by then.
		intent = getIntent();
		dialog = new CustomerDialog(mContext);
		collect = (TextView) getView(R.id.collect);
		img_collect = (ImageView) getView(R.id.img_collect);
		dialog = new CustomerDialog(mContext);
	}

	/**
	 * Fills the header views, reward and comment counts, reply list and images from the intent's
	 * JSON. A JSONException from a required key is caught at the end, leaving whatever was set
	 * before it in place.
	 */
	private void GetData() {
		boolean isOnline = NetworkUtil.isOnline(mContext);
		try {
			if (isOnline) {
				// The topic arrives as a JSON string in the "message" extra. When offline, nothing
				// is parsed, so topic_id and isdashang stay null and later taps that use them do
				// nothing.
				JSONObject ob = new JSONObject(intent.getStringExtra("message"));
				try {
					// A missing or failing avatar is ignored so the rest of the topic still loads.
					imageLoader.displayImage(ob.getString("photoFull"),circleImageView, options);
				} catch (Exception e2) {
				}
				connect.setText(ob.getString("content"));
				time.setText(TimetoData(ob.getString("starttimeStamp"))+"发起");
				name.setText(ob.getString("nickName"));
				
				topic_id = ob.getString("topicId");
				isdashang = ob.getString("isHeart");
				// This number is the base that Dasahng raises or lowers by one after each
				// successful call.
				dasahngnum = ob.getInt("heartCount");
				if (isdashang.equals("0")) {
					dashang.setText("打赏("+ob.getString("heartCount")+")");
				}else if(isdashang.equals("1")){
					dashang.setText("打赏("+ob.getString("heartCount")+")");
				}
				// A reply list that is missing or malformed is swallowed silently. In that case
				// the adapter is not created here, and Pinglun creates it.
				try {
					JSONArray jsonArray1 = ob.getJSONArray("replyList");
					pinglun.setText("评论("+jsonArray1.length()+")");
					// Starting count that Pinglun increments; it must match mList's size for the
					// label to stay in step with the list.
					currentpinglun = jsonArray1.length();
					for (int j = 0; j < jsonArray1.length(); j++) {
						Map<String, Object> map = new HashMap<String, Object>();
						String name = jsonArray1.getJSONObject(j).getString("nickName");
						String date = jsonArray1.getJSONObject(j).getString("replyTimeStamp");
						String contnet2 = jsonArray1.getJSONObject(j).getString("replyContent");
						map.put("date", date);
						map.put("name", name);
						map.put("connect", contnet2);

						// photoFull is optional per reply; without it the row map simply has no
						// img key.
						try {
							map.put("img", jsonArray1.getJSONObject(j).getString("photoFull"));
						} catch (Exception e) {
						}
						mList.add(map);
					}
					adapter = new SummondeMeaaageAdapter(mContext);
					adapter.setList(mList);
					listView.setAdapter(adapter);
				} catch (Exception e1) {
				}
				
				 
				// imgList is required: if it is missing, the outer catch stops parsing, IMAGES
				// stays null, and the image views keep their layout visibility.
				JSONArray jsonArray = ob.getJSONArray("imgList");
				IMAGES = new String[jsonArray.length()];
				// The branches use fixed indexes, not i, so the outcome depends only on the array
				// length. Length 0 leaves IMAGES empty, and a length above three matches no
				// branch, leaving its slots null.
				for (int i = 0; i < jsonArray.length(); i++) {
					
					if (jsonArray.length()==1) {
						img1.setVisibility(View.VISIBLE);
						imageLoader.displayImage(jsonArray.getJSONObject(0).getString("imgUrlFull"), img1,options);
						IMAGES[0] = jsonArray.getJSONObject(0).getString("imgUrlFull");
						
						
						
					}
					if (jsonArray.length()==2) {
						img1.setVisibility(View.VISIBLE);
						imageLoader.displayImage(jsonArray.getJSONObject(0).getString("imgUrlFull"), img1,options);
						IMAGES[0] = jsonArray.getJSONObject(0).getString("imgUrlFull");
						img2.setVisibility(View.VISIBLE);
						imageLoader.displayImage(jsonArray.getJSONObject(1).getString("imgUrlFull"), img2,options);
						IMAGES[1] = jsonArray.getJSONObject(1).getString("imgUrlFull");
							 
					}
					// With three images the order rotates: for [a, b, c], img1 shows b, img2 shows
					// c and img3 shows a. IMAGES is filled as [b, c, a], so a tap opens the pager
					// on the picture that was tapped.
					if (jsonArray.length()==3) {
						img1.setVisibility(View.VISIBLE);
						imageLoader.displayImage(jsonArray.getJSONObject(1).getString("imgUrlFull"), img1,options);
						IMAGES[0] = jsonArray.getJSONObject(1).getString("imgUrlFull");
						img2.setVisibility(View.VISIBLE);
						imageLoader.displayImage(jsonArray.getJSONObject(2).getString("imgUrlFull"), img2,options);
						IMAGES[1] = jsonArray.getJSONObject(2).getString("imgUrlFull");
							
						img3.setVisibility(View.VISIBLE);
						imageLoader.displayImage(jsonArray.getJSONObject(0).getString("imgUrlFull"), img3,options);
						IMAGES[2] = jsonArray.getJSONObject(0).getString("imgUrlFull");
					}
				 
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One listener class serves the activity's views and the buttons inside both dialogs
	 * (btn_submit, close). The ids are distinct, so at most one branch runs per click.
	 */
	class ActionClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dashang) {
				Dasahng();
			}
			if (v.getId() == R.id.pinglun) {
				// Open the soft keyboard once the comment dialog is shown
				Timer timer = new Timer();
				// The task runs on the Timer's thread 300 ms later. edit_connect is assigned by
				// showDialog, which runs synchronously just after scheduling, so the field is set
				// by the time the task reads it.
				timer.schedule(new TimerTask() {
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
			if (v.getId() == R.id.btn_submit) {
				// Pinglun reads the text before the dialog is dismissed; the points popup may
				// later replace the dialog's view when the reply arrives.
				Pinglun();
				dialog.dismiss();
			}
			if (v.getId() == R.id.img1) {
				intent = new Intent(mContext, ImagePageShowActivity.class);
				// The whole URL array is passed each time; only the start position, sent as a
				// string, differs per image.
				intent.putExtra(Constant.IMAGES, IMAGES);
				intent.putExtra("posite", "0");
				startActivity(intent);
			}
			if (v.getId() == R.id.img2) {
				intent = new Intent(mContext, ImagePageShowActivity.class);
				intent.putExtra(Constant.IMAGES, IMAGES);
				intent.putExtra("posite", "1");
				startActivity(intent);
			}
			if (v.getId() == R.id.img3) {
				intent = new Intent(mContext, ImagePageShowActivity.class);
				intent.putExtra(Constant.IMAGES, IMAGES);
				intent.putExtra("posite", "2");
				startActivity(intent);
			}
			
			if (v.getId() == R.id.collect) {
				// iscollect is only set by IsCollect's response or by a collect/uncollect
				// response. A tap before the first reply arrives, or after a parse failure, finds
				// it null and does nothing.
				if ("0".equals(iscollect)) {
					Collect();
				}
				if ("1".equals(iscollect)) {
					DelCollect();
				}
				
			}
			if (v.getId() == R.id.close) {
				dialog.dismiss();
			}

		}

		/**
		 * Removes the topic from the member's collection. On success it switches to the uncomment
		 * icon and sets iscollect to "0", so the next tap calls Collect.
		 */
		private void DelCollect() {
			String sign = "";
			String url = "";
			if (NetworkUtil.isOnline(mContext)) {
				Map<String, String> parms = new HashMap<String, String>();
				parms.put("accessId", "YOUR_ACCESS_ID");
				parms.put("topicId",topic_id);
				parms.put("regUserId",
						SharedPreferencesConfig.getStringConfig(mContext,
								"member_id"));
				System.out.println(parms.toString());
				try {
					sign = ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", parms);

					// The URL is built like IsCollect's: PJ query string, then the sign computed
					// over the same map.
					url = Constant.CannelCollect + "&"
							+ ZDevMD5Utils.PJ(parms) + "&sign=" + sign;
				} catch (Exception e) {
				}

				AsyncHttpClient client = new AsyncHttpClient();
				client.post(url, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						System.out.println(new String(responseBody));

						try {
							JSONObject ob = new JSONObject(new String(responseBody));
							JSONObject header = new JSONObject(ob
									.getString("header"));
							if (header.getString("state").equals("0000")) {
								showToast("取消收藏");
								img_collect.setImageResource(R.drawable.uncomment);
								iscollect = "0";
							} else {
								showToast(header.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						GetFail();
					}
				});

			} else {
				showNoNet();
			}
		
		}



		/**
		 * Adds the topic to the collection. On success it sets iscollect to "1" and shows the
		 * comment icon, matching what IsCollect shows for a collected topic.
		 */
		private void Collect() {
			String sign = "";
			String url = "";
			showToast(tocpic_id);
			if (NetworkUtil.isOnline(mContext)) {
				Map<String, String> parms = new HashMap<String, String>();
				parms.put("accessId", "YOUR_ACCESS_ID");
				parms.put("topicId",topic_id);
				parms.put("regUserId",
						SharedPreferencesConfig.getStringConfig(mContext,
								"member_id"));
				System.out.println(parms.toString());
				try {
					sign = ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", parms);

					url = Constant.Collect + "&"
							+ ZDevMD5Utils.PJ(parms) + "&sign=" + sign;
				} catch (Exception e) {
				}

				AsyncHttpClient client = new AsyncHttpClient();
				client.post(url, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						System.out.println(new String(responseBody));

						try {
							JSONObject ob = new JSONObject(new String(responseBody));
							JSONObject header = new JSONObject(ob
									.getString("header"));
							if (header.getString("state").equals("0000")) {
								showToast("收藏成功");
								img_collect.setImageResource(R.drawable.comment);
								iscollect = "1";
							} else {
								showToast(header.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						GetFail();
					}
				});

			} else {
				showNoNet();
			}
		}



		/**
		 * Chooses the endpoint by isdashang: "0" posts to LinliDashang to reward, "1" posts to
		 * LinliCanDashang to cancel. Any other value, such as null when GetData parsed nothing,
		 * sends nothing.
		 */
		private void Dasahng() {
			if (NetworkUtil.isOnline(mContext)) {
				if ("0".equals(isdashang)) {
					// A LinkedHashMap keeps insertion order, so PJ and getMd5 see the parameters
					// in the order they are put.
					LinkedHashMap<String, String> parms = new LinkedHashMap<String, String>();
					parms.put("accessId", "YOUR_ACCESS_ID");
					parms.put("topicId", topic_id);
					parms.put("userId", SharedPreferencesConfig.getStringConfig(
							mContext, "member_id"));
					String sign = "";
					String url = "";
					sign = ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", parms);
					url = Constant.LinliDashang + "&" + ZDevMD5Utils.PJ(parms)
							+ "&sign=" + sign;

					AsyncHttpClient client = new AsyncHttpClient();
					client.post(url, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							System.out.println(new String(responseBody));
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								JSONObject header = new JSONObject(jsonObject.getString("header"));
								if (header.getString("state").equals("0000")) {
									showToast("打赏成功");
									isdashang = "1";
									// The count is kept locally rather than refetched: with
									// heartCount 5, a successful reward shows "打赏(6)" and a later
									// cancel brings it back to "打赏(5)".
									dasahngnum++;
									dashang.setText("打赏("+dasahngnum+")");
								} else {
									showToast(header.getString("msg"));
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
				} else if ("1".equals(isdashang)) {
					LinkedHashMap<String, String> parms = new LinkedHashMap<String, String>();
					parms.put("accessId", "YOUR_ACCESS_ID");
					parms.put("topicId", topic_id);
					parms.put("userId", SharedPreferencesConfig.getStringConfig(
							mContext, "member_id"));
					String sign = "";
					String url = "";
					sign = ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", parms);
					url = Constant.LinliCanDashang + "&"
							+ ZDevMD5Utils.PJ(parms) + "&sign=" + sign;

					AsyncHttpClient client = new AsyncHttpClient();
					client.post(url, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							System.out.println(new String(responseBody));
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								JSONObject header = new JSONObject(jsonObject.getString("header"));
								if (header.getString("state").equals("0000")) {
									showToast("取消打赏成功");
									isdashang = "0";
									dasahngnum--;
									dashang.setText("打赏("+dasahngnum+")");
								} else {
									showToast(header.getString("msg"));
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
				}
			} else {
				showNoNet();
			}
		}
	}

	/**
	 * Inflates a fresh comment view on every call and rebinds btn_submit and edit_connect to it,
	 * so Pinglun always reads the input of the dialog now showing.
	 */
	private void showDialog() {

		View v = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_pinglun, null);
		dialog.setDialogView(v);
		// The comment dialog is anchored at the bottom, full width and as tall as its content.
		dialog.setDialogPostion(Gravity.BOTTOM, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setDialgCancelOutSide(true);
		dialog.show();
		btn_submit = (Button) v.findViewById(R.id.btn_submit);
		edit_connect = (EditText) v.findViewById(R.id.edit);
		btn_submit.setOnClickListener(new ActionClickListener());

	}

	/**
	 * Unlike the other calls, this one sends its values as a POST body through RequestParams. The
	 * LinkedHashMap repeats the same four values only to compute the sign, so the map and the body
	 * must stay in step or the sign will not match what is sent.
	 */
	private void Pinglun() {
		if (NetworkUtil.isOnline(mContext)) {
			String url;
			String sign;
			LinkedHashMap<String, String> parms = new LinkedHashMap<String, String>();
			parms.put("accessId", "YOUR_ACCESS_ID");
			parms.put("topicId", topic_id);
			parms.put("replyContent", edit_connect.getText().toString());
			parms.put("regUserId",
					SharedPreferencesConfig.getStringConfig(mContext,
							"member_id"));
			url = Constant.Linlipinglun;
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("accessId", "YOUR_ACCESS_ID");
			params.put("topicId", topic_id);
			params.put("replyContent", edit_connect.getText().toString());
			params.put("regUserId",
					SharedPreferencesConfig.getStringConfig(mContext,
							"member_id"));
			// The sign is added to the body after the other four fields and is not part of the map
			// it was computed from.
			sign = ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", parms);
			params.put("sign", sign);

			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					try {
						JSONObject ob = new JSONObject(new String(responseBody));
						JSONObject header = new JSONObject(ob.getString("header"));
						if (!header.getString("state").equals("0000")) {
							showToast(header.getString("msg"));
							return;
						}
						// On a successful comment the header's msg is kept for the points popup
						// rather than shown as a toast.
						get_jifennum = header.getString("msg");
						System.out.println("获得的积分"+get_jifennum);
						
						// The header's msg is read as the points earned for this comment. Anything
						// other than "0" opens the points dialog.
						if (!get_jifennum.equals("0")) {
							Showdialog();
						}
						if (get_jifennum.equals("0")) {
							
						}

					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					
					// Appending the comment locally runs only once the header says it was stored.
					// The list grows without reloading from the server.
					currentpinglun++;
					System.out.println(new String(responseBody));
					Map<String, Object> map = new HashMap<String, Object>();
					// The date is stored as epoch seconds, a string like "1700000000", to match
					// the replyTimeStamp strings that GetData puts into the same key.
					map.put("date", new Date().getTime() / 1000 + "");
					map.put("name", SharedPreferencesConfig.getStringConfig(
							mContext, "user_name"));
					map.put("connect", edit_connect.getText().toString());
					map.put("img", SharedPreferencesConfig.getStringConfig(
							mContext, "user_head"));
					mList.add(map);
					// A list that came back empty or malformed from GetData leaves adapter null,
					// so it is created here on the first stored comment.
					if (adapter == null) {
						adapter = new SummondeMeaaageAdapter(mContext);
						listView.setAdapter(adapter);
					}
					// setList is called again because a newly created adapter has no list yet;
					// notifyDataSetChanged then redraws the rows.
					adapter.setList(mList);
					adapter.notifyDataSetChanged();
					// The label is driven by currentpinglun, not mList's size.
					pinglun.setText("评论("+currentpinglun+")");
					
					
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
	 * Reuses the single dialog object, replacing the comment input view with the points view.
	 * Tapping outside does not close it; only the close button does, through ActionClickListener.
	 */
	private void Showdialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.pinglun_dialog,
				null);
		dialog.setDialogView(v);
		dialog.setDialogPostion(Gravity.CENTER, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setDialgCancelOutSide(false);
		dialog.show();

		jifennum = (TextView) v.findViewById(R.id.num);
		btn_close = (Button) v.findViewById(R.id.close);
		// Shows the points string exactly as the server sent it in the header msg.
		jifennum.setText(get_jifennum);
		btn_close.setOnClickListener(new ActionClickListener());

	}
}
