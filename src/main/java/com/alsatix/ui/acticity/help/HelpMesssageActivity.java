/*
 * Shows one help topic passed in as JSON through the launching Intent and lets the user reward it,
 * save it, comment on it and open its pictures. onCreate must bind the views first, then fill them
 * from the Intent, then ask the server whether the topic is saved, then attach click handlers.
 * GetData and IsCollect set the topic id and the reward and save flags. The click handler later
 * reads those flags to choose between add and remove requests, and updates them when the server
 * answers with state "0000". One CustomerDialog is reused for both the comment editor and the
 * points popup.
 */
package com.alsatix.ui.acticity.help;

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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the screen state in plain fields that the async HTTP callbacks and the inner click
 * listener read and write directly.
 */
public class HelpMesssageActivity extends BaseActivity {
	Context mContext;
	CircleImageView circleImageView;
	TextView name;
	TextView connect;
	TextView time;
	ImageView img1, img2, img3;
	/**
	 * Comment rows, one map per reply with keys date, name, connect and img, shared with the
	 * adapter and appended to after a posted comment.
	 */
	List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	ListViewForScrollView listView;
	SummondeMeaaageAdapter adapter;
	Intent intent;
	int page = 1;
	TextView dashang;
	TextView pinglun;
	/**
	 * Set only by GetData from the topic JSON; every request below sends it as topicId.
	 */
	String topic_id;
	/**
	 * "0" or "1" as read from isHeart; Dasahng picks the add or remove request by it, and any
	 * other value, including null, makes a tap do nothing.
	 */
	String isdashang;
	/**
	 * Reward count shown in the dashang label, kept in step locally: heartCount 4 becomes 5 after
	 * a successful reward and 4 again after a successful removal.
	 */
	int dasahngnum;
	/**
	 * Picture URLs in the same order as img1..img3, handed whole to the picture viewer with the
	 * tapped index.
	 */
	String[] IMAGES;
	/**
	 * Comment count shown in the pinglun label, seeded from the replyList length and raised by one
	 * per accepted comment.
	 */
	int currentpinglun;
	/**
	 * Shared by the comment editor and the points popup; each of them replaces the content view
	 * before showing it.
	 */
	private CustomerDialog dialog;
	Button btn_submit;
	Button btn_close;
	EditText edit_connect;
	/**
	 * The header msg of a successful comment post, read as the points earned and shown in the
	 * popup.
	 */
	String get_jifennum;
	TextView jifennum;
	TextView collect;
	ImageView img_collect;
	/**
	 * "1" when the server says the topic is saved and "0" when not; it stays null until IsCollect
	 * answers, and until then taps on collect do nothing.
	 */
	String iscollect;
	String tocpic_id;
	ImageView head;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpmeaasae_layout);
		// Order matters: Initview sets mContext and intent, GetData uses them and sets topic_id,
		// and IsCollect needs that topic_id.
		Initview();
		GetData();
		IsCollect();
		Addlisten();
	}

	/**
	 * Asks the server whether this user has saved the topic and sets iscollect and the save icon
	 * from the answer; a failed request goes to GetFail and being offline shows a toast.
	 */
	private void IsCollect() {
		if (NetworkUtil.isOnline(mContext)) {
			String url = "";
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "10000001");
			map.put("topicId", topic_id);
			map.put("regUserId",
					SharedPreferencesConfig.getStringConfig(mContext,
							"member_id"));
			AsyncHttpClient client = new AsyncHttpClient();
			// The fields go in the query string as built by PJ, followed by a sign computed by
			// getMd5 from the same map; the collect, uncollect and reward requests all build their
			// URLs this way.
			url = Constant.Iscollect + "&" + ZDevMD5Utils.PJ(map) + "&sign="
					+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					System.out.println("是否已经收藏"
							+ new String(responseBody));
					try {
						JSONObject jsonObject = new JSONObject(new String(
								responseBody));
						JSONObject header = new JSONObject(
								jsonObject.getString("header"));
						// A header state of "0000" is read here as already saved; any other state
						// is read as not saved, with no message shown.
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
		} else {
			showToast("无网络连接");
		}
	}

	/**
	 * Each view gets its own listener instance; they share nothing, because all state lives in the
	 * activity.
	 */
	private void Addlisten() {
		dashang.setOnClickListener(new HelpActivityClickListener());
		pinglun.setOnClickListener(new HelpActivityClickListener());
		img1.setOnClickListener(new HelpActivityClickListener());
		img2.setOnClickListener(new HelpActivityClickListener());
		img3.setOnClickListener(new HelpActivityClickListener());
		collect.setOnClickListener(new HelpActivityClickListener());
	}

	/**
	 * Sends every click on this screen through one switch on view id, covering the views on the
	 * page and the buttons in both dialogs.
	 */
	class HelpActivityClickListener implements View.OnClickListener {
		/**
		 * Reassigned on each picture tap, so an instance keeps only the last Intent it built.
		 */
		Intent intent = null;

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dashang) {
				Dasahng();
			}
			if (v.getId() == R.id.pinglun) {
				// The keyboard toggle runs 300 ms later on the Timer's thread, after showDialog
				// below has inflated the editor and assigned edit_connect, so the field is read
				// only once it is set.
				Timer timer = new Timer();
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
			// The dialog is dismissed right after the post starts, so the response arrives after
			// it closes; the typed text is read again from the same EditText when the response
			// comes.
			if (v.getId() == R.id.btn_submit) {
				Pinglun();
				dialog.dismiss();
			}
			// The posite value is the string index of the tapped picture in IMAGES, "0" to "2" for
			// img1 to img3.
			if (v.getId() == R.id.img1) {
				intent = new Intent(mContext, ImagePageShowActivity.class);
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
				// Tapping collect toggles the saved state: "0" sends the save request and "1"
				// sends the removal request.
				if ("0".equals(iscollect)) {
					Collect();
				} else if ("1".equals(iscollect)) {
					DelCollect();
				}
			}
			// The close button belongs to the points popup built in Showdialog.
			if (v.getId() == R.id.close) {
				dialog.dismiss();
			}
		}

		/**
		 * Removes the topic from the user's saved list; on state "0000" it sets iscollect to "0"
		 * and changes the icon, otherwise it shows the server msg.
		 */
		private void DelCollect() {
			String url = "";
			if (NetworkUtil.isOnline(mContext)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("accessId", "10000001");
				map.put("topicId", topic_id);
				map.put("regUserId",
						SharedPreferencesConfig.getStringConfig(mContext,
								"member_id"));
				System.out.println(map.toString());
				try {
					// If building the URL throws, url stays empty and the post is still sent with
					// it.
					url = Constant.CannelCollect + "&"
							+ ZDevMD5Utils.PJ(map) + "&sign="
							+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
				} catch (Exception e) {
				}
				AsyncHttpClient client = new AsyncHttpClient();
				client.post(url, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						System.out.println(new String(responseBody));
						try {
							JSONObject obj = new JSONObject(new String(
									responseBody));
							JSONObject ob = new JSONObject(obj
									.getString("header"));
							if (ob.getString("state").equals("0000")) {
								showToast("取消收藏");
								img_collect
										.setImageResource(R.drawable.uncomment);
								iscollect = "0";
							} else {
								showToast(ob.getString("msg"));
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
			} else {
				showNoNet();
			}
		}

		/**
		 * Mirror of DelCollect: it sends the save request and sets iscollect to "1" when the
		 * header state is "0000".
		 */
		private void Collect() {// 收藏帮帮忙
			String url = "";
			showToast(tocpic_id);
			if (NetworkUtil.isOnline(mContext)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("accessId", "10000001");
				map.put("topicId", topic_id);
				map.put("regUserId",
						SharedPreferencesConfig.getStringConfig(mContext,
								"member_id"));
				System.out.println(map.toString());
				try {
					url = Constant.Collect + "&" + ZDevMD5Utils.PJ(map) + "&sign="
							+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
				} catch (Exception e) {
				}
				AsyncHttpClient client = new AsyncHttpClient();
				client.post(url, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						System.out.println(new String(responseBody));
						try {
							JSONObject obj = new JSONObject(new String(
									responseBody));
							JSONObject ob = new JSONObject(obj
									.getString("header"));
							if (ob.getString("state").equals("0000")) {
								showToast("收藏成功");
								img_collect.setImageResource(R.drawable.comment);
								iscollect = "1";

							} else {
								showToast(ob.getString("msg"));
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
			} else {
				showNoNet();
			}
		}

		/**
		 * Adds or removes this user's reward on the topic depending on isdashang, then flips the
		 * flag and moves the count by one when the server reports "0000".
		 */
		private void Dasahng() {// 打赏
			if (NetworkUtil.isOnline(mContext)) {
				// Both branches send the same three fields in insertion order through a
				// LinkedHashMap and differ only in the endpoint and in how they update the state.
				if ("0".equals(isdashang)) {
					LinkedHashMap<String, String> linlist = new LinkedHashMap<String, String>();
					linlist.put("accessId", "10000001");
					linlist.put("topicId", topic_id);
					linlist.put("userId", SharedPreferencesConfig
							.getStringConfig(mContext, "member_id"));
					String url = Constant.LinliDashang + "&"
							+ ZDevMD5Utils.PJ(linlist) + "&sign="
							+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", linlist);
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(url, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] arg2) {
							System.out.println(new String(arg2));
							try {
								final JSONObject object = new JSONObject(
										new String(arg2));
								JSONObject header = new JSONObject(
										object.getString("header"));
								if (header.getString("state").equals("0000")) {
									showToast("打赏成功");
									isdashang = "1";
									// The count is changed locally rather than fetched again, so
									// it can drift from the server if other users reward the topic
									// while this screen is open.
									dasahngnum++;
									dashang.setText("打赏(" + dasahngnum + ")");
								} else {
									showToast(header.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							GetFail();
						}
					});
				} else if ("1".equals(isdashang)) {

					LinkedHashMap<String, String> linlist = new LinkedHashMap<String, String>();
					linlist.put("accessId", "10000001");
					linlist.put("topicId", topic_id);
					linlist.put("userId", SharedPreferencesConfig
							.getStringConfig(mContext, "member_id"));
					String url = Constant.LinliCanDashang + "&"
							+ ZDevMD5Utils.PJ(linlist) + "&sign="
							+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", linlist);
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(url, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] arg2) {
							System.out.println(new String(arg2));
							try {
								final JSONObject object = new JSONObject(
										new String(arg2));
								JSONObject header = new JSONObject(
										object.getString("header"));
								if (header.getString("state").equals("0000")) {
									showToast("取消打赏");
									isdashang = "0";
									dasahngnum--;
									dashang.setText("打赏(" + dasahngnum + ")");
								} else {
									showToast(header.getString("msg"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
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
	 * 初始化组件
	 */
	private void Initview() {
		// mContext must be set here before any other method runs, because they all pass it to
		// network checks, preferences and dialogs.
		mContext = this;
		setTitle("帮帮忙");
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
		intent = getIntent();
		dialog = new CustomerDialog(mContext);
		collect = (TextView) getView(R.id.collect);
		img_collect = (ImageView) getView(R.id.img_collect);
		dialog = new CustomerDialog(mContext);
	}

	/**
	 * 获取数据
	 */
	private void GetData() {
		// When offline nothing is filled and topic_id stays null, so later requests send no topic
		// id.
		if (NetworkUtil.isOnline(mContext)) {
			try {
				// The whole topic arrives as a JSON string under the extra "message"; a parse
				// error or a missing required key jumps to the outer catch, which leaves the rest
				// of the fields unset.
				JSONObject object = new JSONObject(intent.getStringExtra("message"));
				try {
					imageLoader.displayImage(object.getString("photoFull"),
							circleImageView, options);
				} catch (Exception e) {
				}
				connect.setText(object.getString("content"));
				time.setText(TimetoData(object.getString("starttimeStamp")) + "发起");
				name.setText(object.getString("nickName"));
				topic_id = object.getString("topicId");
				isdashang = object.getString("isHeart");
				dasahngnum = object.getInt("heartCount");
				System.out.println("是否被打赏" + isdashang);
				if (isdashang.equals("0")) {

					dashang.setText("打赏(" + object.getString("heartCount") + ")");

				} else if (isdashang.equals("1")) {

					dashang.setText("打赏(" + object.getString("heartCount") + ")");
				}
				// A missing or bad replyList is ignored, so no adapter is created and Pinglun
				// builds one lazily on the first accepted comment.
				try {
					JSONArray array = object.getJSONArray("replyList");
					pinglun.setText("评论(" + array.length() + ")");
					currentpinglun = array.length();
					for (int j = 0; j < array.length(); j++) {
						Map<String, Object> map = new HashMap<String, Object>();
						String name = array.getJSONObject(j).getString("nickName");
						String content = array.getJSONObject(j).getString(
								"replyContent");
						map.put("date", array.getJSONObject(j)
								.getString("replyTimeStamp"));

						map.put("name", name);
						map.put("connect", content);
						try {
							map.put("img",
									array.getJSONObject(j).getString("photoFull"));
						} catch (Exception e) {
						}
						mList.add(map);
					}
					adapter = new SummondeMeaaageAdapter(mContext);
					adapter.setList(mList);
					listView.setAdapter(adapter);
				} catch (Exception e) {
				}
				// Only 1, 2 or 3 pictures are shown; with any other count no picture view is made
				// visible and IMAGES holds only nulls.
				JSONArray array = object.getJSONArray("imgList");
				for (int i = 0; i < array.length(); i++) {
					// IMAGES is re-created on each pass, but each branch fills every slot it needs
					// in one pass, so the last pass leaves the array complete.
					IMAGES = new String[array.length()];
					if (array.length() == 1) {
						img1.setVisibility(View.VISIBLE);
						imageLoader.displayImage(array.getJSONObject(0).getString(
								"imgUrlFull"), img1, options);
						IMAGES[0] = array.getJSONObject(0).getString("imgUrlFull");
					}
					if (array.length() == 2) {
						img1.setVisibility(View.VISIBLE);
						imageLoader.displayImage(array.getJSONObject(0).getString(
								"imgUrlFull"), img1, options);
						IMAGES[0] = array.getJSONObject(0).getString("imgUrlFull");
						img2.setVisibility(View.VISIBLE);
						imageLoader.displayImage(array.getJSONObject(1).getString(
								"imgUrlFull"), img2, options);
						IMAGES[1] = array.getJSONObject(1).getString("imgUrlFull");
					}
					if (array.length() == 3) {
						img1.setVisibility(View.VISIBLE);
						imageLoader.displayImage(array.getJSONObject(1).getString(
								"imgUrlFull"), img1, options);
						IMAGES[0] = array.getJSONObject(1).getString("imgUrlFull");
						img2.setVisibility(View.VISIBLE);
						imageLoader.displayImage(array.getJSONObject(2).getString(
								"imgUrlFull"), img2, options);
						IMAGES[1] = array.getJSONObject(2).getString("imgUrlFull");
						img3.setVisibility(View.VISIBLE);
						imageLoader.displayImage(array.getJSONObject(0).getString(
								"imgUrlFull"), img3, options);
						IMAGES[2] = array.getJSONObject(0).getString("imgUrlFull");

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Posts the typed comment as form fields rather than a query string, with the sign computed
	 * from a LinkedHashMap holding the same four fields in the same order.
	 */
	private void Pinglun() {
		if (NetworkUtil.isOnline(mContext)) {
			LinkedHashMap<String, String> linlist = new LinkedHashMap<String, String>();
			linlist.put("accessId", "10000001");
			linlist.put("topicId", topic_id);
			linlist.put("replyContent", edit_connect.getText().toString());
			linlist.put("regUserId", SharedPreferencesConfig.getStringConfig(
					mContext, "member_id"));
			String url = Constant.Linlipinglun;
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("accessId", "10000001");
			params.put("topicId", topic_id);
			params.put("replyContent", edit_connect.getText().toString());
			params.put("regUserId", SharedPreferencesConfig.getStringConfig(
					mContext, "member_id"));
			params.put("sign",
					ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", linlist));
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					System.out.println(new String(arg2));
					try {
						JSONObject object = new JSONObject(new String(arg2));
						JSONObject jsonObject = new JSONObject(
								object.getString("header"));
						// A non-"0000" state shows the server msg and returns before the local row
						// is added, so the list and count change only for accepted comments.
						if (!jsonObject.getString("state").equals("0000")) {
							showToast(jsonObject.getString("msg"));
							return;
						}
						get_jifennum = jsonObject.getString("msg");
						System.out.println("获得的积分" + get_jifennum);
						// On success msg carries the points earned; "0" shows no popup, and any
						// other value, such as "5", opens Showdialog showing that value.
						if (!get_jifennum.equals("0")) {
							Showdialog();
						}
						if (get_jifennum.equals("0")) {

						}
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					// The new comment is added locally instead of reloading: with three existing
					// replies currentpinglun becomes 4 and the label shows 4.
					currentpinglun++;
					Map<String, Object> map = new HashMap<String, Object>();
					// Stores the current time in whole seconds as a string, dividing milliseconds
					// by 1000, which matches the seconds-based replyTimeStamp values loaded in
					// GetData.
					map.put("date",
							new Date().getTime() / 1000 + "");
					map.put("name", SharedPreferencesConfig.getStringConfig(
							mContext, "user_name"));
					map.put("connect", edit_connect.getText().toString());
					map.put("img", SharedPreferencesConfig.getStringConfig(
							mContext, "user_head"));
					mList.add(map);
					if (adapter == null) {
						adapter = new SummondeMeaaageAdapter(mContext);
						listView.setAdapter(adapter);
					}
					adapter.setList(mList);
					adapter.notifyDataSetChanged();
					pinglun.setText("评论(" + currentpinglun + ")");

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
	 * Reuses the shared dialog for the points popup; it cannot be dismissed by tapping outside, so
	 * it closes only through its close button, which the shared listener handles.
	 */
	private void Showdialog() {// 评论奖励
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pinglun_dialog, null);
		dialog.setDialogView(view);
		dialog.setDialogPostion(Gravity.CENTER, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setDialgCancelOutSide(false);
		dialog.show();
		jifennum = (TextView) view.findViewById(R.id.num);
		btn_close = (Button) view.findViewById(R.id.close);
		jifennum.setText(get_jifennum);
		btn_close.setOnClickListener(new HelpActivityClickListener());
		
	}

	/**
	 * Reuses the shared dialog as a full-width editor at the bottom; it rebinds edit_connect and
	 * btn_submit to the newly inflated views each time it opens, and an outside tap closes it.
	 */
	private void showDialog() {// 编辑评论
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_pinglun, null);
		dialog.setDialogView(view);
		dialog.setDialogPostion(Gravity.BOTTOM, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setDialgCancelOutSide(true);
		dialog.show();
		btn_submit = (Button) view.findViewById(R.id.btn_submit);
		edit_connect = (EditText) view.findViewById(R.id.edit);
		btn_submit.setOnClickListener(new HelpActivityClickListener());
		
	}



}
