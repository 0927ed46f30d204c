/*
 * Shows one neighbourhood post handed over as a JSON string in the launching intent, and lets the
 * user reward it, comment on it and bookmark it. onCreate reads the post into the views and the
 * reply list, then asks the server whether the post is already bookmarked, then wires the click
 * handlers. Each later action sends a signed POST built from the post's topic_id and the stored
 * member_id; on a "0000" header state it updates the shared fields iscollect, isdashang,
 * dasahngnum or currentpinglun and the matching label.
 */
package com.alsatix.ui.acticity.change;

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
import android.widget.ListView;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.acticity.youke.ImagePageShowActivity;
import com.alsatix.ui.adapter.SummondeMeaaageAdapter;
import com.alsatix.ui.views.CircleImageView;
import com.alsatix.ui.views.CustomerDialog;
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

public class ChangeMessageActivity extends BaseActivity {

	ListView listView;
	TextView name, money, theme, connect, adress, phone, jifennum, dashang, pinglun;
	EditText edit_connect;
	Button btn_submit, btn_close;
	/**
	 * One dialog is shared by the comment form (showDialog) and the points popup (Showdialog);
	 * each call to setDialogView replaces its content, so the close button and the submit button
	 * act on the same dialog.
	 */
	private CustomerDialog dialog;

	Context mContext;
	CircleImageView head;
	ImageView img1, img2, img3, img_collect;
	TextView collect;
	Intent intent;
	/**
	 * "1" when the post is bookmarked, "0" when not, and null until IsCollect's response arrives;
	 * the collect click does nothing while it is null.
	 */
	String iscollect;

	SummondeMeaaageAdapter adapter;
	/**
	 * Filled from the post's replyList in GetData and appended to by Pinglun, so the adapter
	 * always shows the loaded replies followed by the ones sent in this session.
	 */
	List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	/**
	 * Set in GetData from the post's "topicId" and sent with every request; IsCollect runs after
	 * GetData so it can read it.
	 */
	String topic_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changemessage_layout);
		// Initview must come first because it sets mContext, intent and the views that GetData
		// fills; GetData must come before IsCollect because it sets topic_id.
		Initview();
		GetData();
		IsCollect();
		Addlisten();
	}

	/**
	 * Each view gets its own ViewClickListener, but the listener holds no state and picks its
	 * action from the clicked view's id.
	 */
	private void Addlisten(){
		dashang.setOnClickListener(new ViewClickListener());
		pinglun.setOnClickListener(new ViewClickListener());
		img1.setOnClickListener(new ViewClickListener());
		img2.setOnClickListener(new ViewClickListener());
		img3.setOnClickListener(new ViewClickListener());
		collect.setOnClickListener(new ViewClickListener());
	}

	/**
	 * Asks the server whether the current member has bookmarked this post and sets iscollect and
	 * the star icon from the reply; any header state other than "0000" counts as not bookmarked.
	 */
	private void IsCollect() {
		if(NetworkUtil.isOnline(mContext)) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId","10000001");
			map.put("topicId",topic_id);
			map.put("regUserId",SharedPreferencesConfig.getStringConfig(mContext, "member_id"));

			AsyncHttpClient client = new AsyncHttpClient();
			// The query is built from the same map that is signed, so the signature covers
			// accessId, topicId and regUserId.
			String url = Constant.Iscollect + "&" + ZDevMD5Utils.PJ(map)
					+ "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY",map);

			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					System.out.println("是否已经收藏" + new String(responseBody));
					try {
						JSONObject object = new JSONObject(new String(responseBody));
						JSONObject header2 = new JSONObject(object.getString("header"));
						if(header2.getString("state").equals("0000")){
							iscollect = "1";
							img_collect.setImageResource(R.drawable.comment);
						}else{
							iscollect = "0";
							img_collect.setImageResource(R.drawable.shoucang);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					GetFail();
				}
			});
		}else{
			showToast("无网络连接");
		}

	}

	/**
	 * Sets mContext and intent, which every other method relies on, binds the views, and fills the
	 * header with the signed-in user's stored name and avatar.
	 */
	private void Initview() {
		mContext = this;
		setTitle("换一换");
		head = (CircleImageView) getView(R.id.img);
		name = (TextView) getView(R.id.name);

		listView = (ListView) findViewById(R.id.list);
		ListviewCannelbg(listView);

		intent=getIntent();
		theme=(TextView) getView(R.id.theme);
		money=(TextView) getView(R.id.money);
		connect=(TextView) getView(R.id.connect);
		adress=(TextView) getView(R.id.adress);
		phone=(TextView) getView(R.id.phone);
		dashang=(TextView) getView(R.id.dasahng);
		dialog=new CustomerDialog(mContext);

		pinglun=(TextView) getView(R.id.pinglun);
		img1=(ImageView) getView(R.id.img1);
		img2=(ImageView) getView(R.id.img2);
		img3=(ImageView) getView(R.id.img3);
		img_collect=(ImageView) getView(R.id.img_collect);
		collect=(TextView) getView(R.id.collect);
		dialog = new CustomerDialog(mContext);

		name.setText(SharedPreferencesConfig.getStringConfig(mContext, "user_name"));
		imageLoader.displayImage(SharedPreferencesConfig.getStringConfig(mContext, "user_head"), head, options);
	}


	/**
	 * Inflates a fresh comment form at the bottom of the screen each time and stores its EditText
	 * in edit_connect, which Pinglun later reads.
	 */
	private void showDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_pinglun, null);
		dialog.setDialogView(view);
		dialog.setDialogPostion(Gravity.BOTTOM, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setDialgCancelOutSide(true);
		dialog.show();
		btn_submit = (Button) view.findViewById(R.id.btn_submit);
		edit_connect = (EditText) view.findViewById(R.id.edit);
		btn_submit.setOnClickListener(new ViewClickListener());
	}

	/**
	 * Fills the post from the intent's "message" JSON. A failure inside the first inner block
	 * stops the remaining fields and the reply list at that point, but the image block still runs;
	 * bad JSON in "message" skips everything and is only printed.
	 */
	private void GetData(){
		if (NetworkUtil.isOnline(mContext)) {
			try {
				JSONObject object=new JSONObject(intent.getStringExtra("message"));
				System.out.println("换一换"+intent.getStringExtra("message"));

				try {
					// isHeart is kept as the string the server sent; Dasahng only acts when it is
					// "0" or "1". heartCount seeds the reward counter.
					isdashang = object.getString("isHeart");
					dasahngnum = object.getInt("heartCount");
					String title = object.getString("content");
					theme.setText(title);
					topic_id = object.getString("topicId");
					money.setText(TimetoData(object.getString("starttimeStamp"))+"发起");
					try {
						// jsonRemark holds a second JSON object encoded as a string; if it is
						// missing or unparsable the contact, address and phone views stay empty
						// and the rest continues.
						JSONObject jsonObject = new JSONObject( object.getString("jsonRemark"));
						connect.setText(jsonObject.getString("connect"));
						adress.setText(jsonObject.getString("adress"));
						phone.setText(jsonObject.getString("phone"));
					} catch (Exception e) {
					}

					dashang.setText("打赏("+object.getString("heartCount")+")");
					/**************评论******************/
					JSONArray pinglungarray = object.getJSONArray("replyList");
					pinglun.setText("评论("+pinglungarray.length()+")");
					currentpinglun =pinglungarray.length();
					for(int j=0;j<pinglungarray.length();j++){
						Map<String, Object> map = new HashMap<String, Object>();
						String name = pinglungarray.getJSONObject(j).getString("nickName");
						String starttime = pinglungarray.getJSONObject(j).getString("replyTimeStamp");
						String content = pinglungarray.getJSONObject(j).getString("replyContent");

						// If photoFull is missing the map still gets date, name and content and is
						// added without an image.
						try {
							map.put("date", starttime);
							map.put("name", name);
							map.put("connect", content);
							map.put("img", pinglungarray.getJSONObject(j).getString("photoFull"));
						} catch (Exception e) {}
						mList.add(map);
					}
					// If replyList is missing this line is never reached and adapter stays null;
					// Pinglun creates it in that case.
					adapter=new SummondeMeaaageAdapter(mContext);
					adapter.setList(mList);
					listView.setAdapter(adapter);
				} catch (Exception e) {
				}
				/******************图片****************/
				JSONArray imgList = object.getJSONArray("imgList");
				for(int i = 0;i<imgList.length();i++) {
					// IMAGES holds the URLs in the order of the views img1, img2 and img3, so the
					// index sent as "posite" on a tap matches the view that was tapped.
					IMAGES = new String[imgList.length()];
					if (imgList.length() == 1) {
						img1.setVisibility(View.VISIBLE);
						imageLoader.displayImage(imgList.getJSONObject(0).getString("imgUrlFull"), img1, options);
						IMAGES[0] = imgList.getJSONObject(0).getString("imgUrlFull");
					}
					if (imgList.length() == 2) {
						img1.setVisibility(View.VISIBLE);
						imageLoader.displayImage(imgList.getJSONObject(0).getString("imgUrlFull"), img1, options);
						IMAGES[0] = imgList.getJSONObject(0).getString("imgUrlFull");

						img2.setVisibility(View.VISIBLE);
						imageLoader.displayImage(imgList.getJSONObject(1).getString("imgUrlFull"), img2, options);
						IMAGES[1] = imgList.getJSONObject(1).getString("imgUrlFull");
					}
					// With three images, entries 1 and 2 go to img1 and img2 and entry 0 goes to
					// img3, and IMAGES is filled in the same view order.
					if (imgList.length() == 3) {

						img1.setVisibility(View.VISIBLE);
						imageLoader.displayImage(imgList.getJSONObject(1).getString("imgUrlFull"), img1, options);
						IMAGES[0] = imgList.getJSONObject(1).getString("imgUrlFull");

						img2.setVisibility(View.VISIBLE);
						imageLoader.displayImage(imgList.getJSONObject(2).getString("imgUrlFull"), img2, options);
						IMAGES[1] = imgList.getJSONObject(2).getString("imgUrlFull");

						img3.setVisibility(View.VISIBLE);
						imageLoader.displayImage(imgList.getJSONObject(0).getString("imgUrlFull"), img3, options);
						IMAGES[2] = imgList.getJSONObject(0).getString("imgUrlFull");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			showNoNet();
		}
	}
	/**
	 * Running total shown in the comment label; it is only incremented after a successful reply,
	 * e.g. 3 becomes 4 and the label reads "评论(4)".
	 */
	int currentpinglun;
	/**
	 * Posts the text from edit_connect as a new reply. On a "0000" state the header msg is treated
	 * as points earned, a points popup is shown when it is not "0", and the reply is appended
	 * locally instead of reloading the list.
	 */
	private void Pinglun() {
		if (NetworkUtil.isOnline(mContext)) {

			// A LinkedHashMap keeps insertion order, so the signature is computed over the fields
			// in the same order in which they are added to params.
			Map<String, String> map = new LinkedHashMap<String, String>();
			map.put("accessId","10000001");
			map.put("topicId",topic_id);
			map.put("replyContent",edit_connect.getText().toString());
			map.put("regUserId",SharedPreferencesConfig.getStringConfig(mContext, "member_id"));

			String url = Constant.Linlipinglun;
			AsyncHttpClient client = new AsyncHttpClient();
			// This request sends its fields as form parameters, including the signature, rather
			// than appending them to the URL as the other requests do.
			RequestParams params = new RequestParams();
			params.put("accessId","10000001");
			params.put("topicId",topic_id);
			params.put("replyContent",edit_connect.getText().toString());
			params.put("regUserId",SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
			params.put("sign", ZDevMD5Utils.getMd5("YOUR_SIGN_KEY",map));
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						JSONObject object = new JSONObject(new String(responseBody));
						JSONObject object2 = new JSONObject(object.getString("header"));
						if(!object2.getString("state").equals("0000")){
							showToast(object2.getString("msg"));
							return;
						}
						// For this request the header msg carries the points awarded for the
						// reply.
						get_jifennum=object2.getString("msg");
						System.out.println("获得的积分"+get_jifennum);
						if(!get_jifennum.equals("0")){
							Showdialog();
						}
						if(get_jifennum.equals("0")){
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}

					// Runs only once the header says the reply was stored.
					currentpinglun++;
					System.out.println(new String(responseBody));
					Map<String, Object> map = new HashMap<String, Object>();
					// The local entry gets the current time in seconds, e.g. 1,700,000,000,123 ms
					// becomes "1700000000", matching the second-based replyTimeStamp the adapter
					// receives for loaded replies.
					map.put("date", (new Date().getTime()/1000)+"");
					map.put("name", SharedPreferencesConfig.getStringConfig(mContext, "user_name"));
					// The text is read from edit_connect when the response arrives, after the form
					// dialog has been dismissed.
					map.put("connect", edit_connect.getText().toString());
					map.put("img", SharedPreferencesConfig.getStringConfig(mContext, "user_head"));
					mList.add(map);
					// Covers a post whose replyList could not be read, so the first reply of the
					// session still shows up.
					if(adapter==null){
						adapter=new SummondeMeaaageAdapter(mContext);
						listView.setAdapter(adapter);
					}
					adapter.setList(mList);
					adapter.notifyDataSetChanged();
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
	 * Points from the last successful reply, shown in the points popup.
	 */
	String get_jifennum;
	/**
	 * Reuses the shared dialog as a centred popup that cannot be dismissed by tapping outside;
	 * only its close button, handled by ViewClickListener, closes it.
	 */
	private void Showdialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.pinglun_dialog, null);
		dialog.setDialogView(view);
		dialog.setDialogPostion(Gravity.CENTER, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setDialgCancelOutSide(false);
		dialog.show();
		jifennum=(TextView) view.findViewById(R.id.num);
		btn_close=(Button) view.findViewById(R.id.close);
		jifennum.setText(get_jifennum);
		btn_close.setOnClickListener(new ViewClickListener());
	}

	/**
	 * Image URLs passed to ImagePageShowActivity; filled in GetData.
	 */
	String[] IMAGES;

	/**
	 * The checks are separate ifs, but each compares against a different view id, so a click runs
	 * at most one action.
	 */
	class ViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			if (arg0.getId() == R.id.dasahng) {
				Dasahng();
			}
			if (arg0.getId() == R.id.pinglun) {
				/**********打开软键盘************/
				Timer timer = new Timer(); 
				// The keyboard toggle is delayed 300 ms on a Timer thread so that showDialog,
				// which runs right after, has shown the form and set edit_connect before the task
				// reads it.
				timer.schedule(new TimerTask() { 
				 public void run() { 
				  InputMethodManager inputManager = (InputMethodManager)edit_connect.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
				  inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); 
				 } 
				}, 300);
				showDialog();
			}if(arg0.getId()==R.id.btn_submit){
				Pinglun();
				dialog.dismiss();
			}if(arg0.getId()==R.id.img1){
				// The whole URL list is passed along with the tapped position as a string, "0",
				// "1" or "2".
				intent=new Intent(mContext, ImagePageShowActivity.class);
				intent.putExtra(Constant.IMAGES, IMAGES);
				intent.putExtra("posite", "0");
				startActivity(intent);
			}if(arg0.getId()==R.id.img2){
				intent=new Intent(mContext, ImagePageShowActivity.class);
				intent.putExtra(Constant.IMAGES, IMAGES);
				intent.putExtra("posite", "1");
				startActivity(intent);
			}if(arg0.getId()==R.id.img3){
				intent=new Intent(mContext, ImagePageShowActivity.class);
				intent.putExtra(Constant.IMAGES, IMAGES);
				intent.putExtra("posite", "2");
				startActivity(intent);
			}if(arg0.getId()==R.id.collect){
				// Toggles the bookmark: "0" adds it and "1" removes it; iscollect is updated only
				// when the server answers "0000".
				if("0".equals(iscollect)){
					Collect();
				}
				if("1".equals(iscollect)){
					DelCollect();
				}
			}if(arg0.getId()==R.id.close){
				dialog.dismiss();
			}
		}
		/**
		 * Removes the bookmark for this post and member; on a "0000" state it sets iscollect to
		 * "0" and shows the empty icon, otherwise it shows the server's msg.
		 */
		private void DelCollect() {
			if(NetworkUtil.isOnline(mContext)) {
				String url = "";
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("accessId", "10000001");
				map2.put("topicId",topic_id);
				map2.put("regUserId",SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
				System.out.println(map2.toString());
				try {
					 // If building the signed URL throws, url stays empty and the empty string is
					 // still posted.
					 url = Constant.CannelCollect + "&" + ZDevMD5Utils.PJ(map2)
							+ "&sign=" +  ZDevMD5Utils.getMd5("YOUR_SIGN_KEY",map2);
				} catch (Exception e1) {
				}
				AsyncHttpClient client = new AsyncHttpClient();
				client.post(url, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						System.out.println(new String(responseBody));
						try {
							JSONObject object = new JSONObject(new String(responseBody));
							JSONObject object2 = new JSONObject(object.getString("header"));
							if (object2.getString("state").equals("0000")) {
								showToast("取消收藏");
								img_collect.setImageResource(R.drawable.uncomment);
								iscollect="0";
							} else {
								showToast(object2.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						GetFail();
					}
				});
			}else{
				showNoNet();
			}

		}
		/**
		 * Adds the bookmark for this post and member; on a "0000" state it sets iscollect to "1"
		 * and shows the filled icon, otherwise it shows the server's msg.
		 */
		private void Collect() {
			if(NetworkUtil.isOnline(mContext)) {
				String url = "";
				Map<String, String> map2 = new HashMap<String, String>();
				map2.put("accessId", "10000001");
				map2.put("topicId",topic_id);
				map2.put("regUserId",SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
				System.out.println(map2.toString());
				try {
					 url = Constant.Collect + "&" + ZDevMD5Utils.PJ(map2)
							+ "&sign=" +  ZDevMD5Utils.getMd5("YOUR_SIGN_KEY",map2);
				} catch (Exception e1) {
				}
				AsyncHttpClient client = new AsyncHttpClient();
				client.post(url, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						System.out.println(new String(responseBody));
						try {
							JSONObject object = new JSONObject(new String(responseBody));
							JSONObject object2 = new JSONObject(object.getString("header"));
							if (object2.getString("state").equals("0000")) {
								showToast("收藏成功");
								img_collect.setImageResource(R.drawable.comment);
								iscollect="1";
							} else {
								showToast(object2.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						GetFail();
					}
				});
			}else{
				showNoNet();
			}
		}
		/**
		 * Toggles the reward: with isdashang "0" it calls the reward endpoint, with "1" the cancel
		 * endpoint, and for any other value it does nothing. The counter and label change only on
		 * a "0000" state.
		 */
		private void Dasahng() {
			if (NetworkUtil.isOnline(mContext)) {
				if("0".equals(isdashang)) {
					Map<String, String> map = new LinkedHashMap<String, String>();
					map.put("accessId", "10000001");
					map.put("topicId", topic_id);
					map.put("userId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));

					// The reward requests sign the member id under the key userId, while the
					// bookmark and comment requests use regUserId.
					String url = Constant.LinliDashang + "&" + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(url, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							System.out.println(new String(responseBody));
							try {
								JSONObject object = new JSONObject(new String(responseBody));
								JSONObject object2 = new JSONObject(object.getString("header"));
								if(object2.getString("state").equals("0000")){
									showToast("打赏成功");
									isdashang="1";
									// The count is adjusted locally rather than reloaded, e.g.
									// heartCount 5 becomes 6 and the label shows "打赏(6)"; a later
									// cancel brings it back to 5.
									dasahngnum++;
									dashang.setText("打赏("+dasahngnum+")");
								}else{
									showToast(object2.getString("msg"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							super.onSuccess(statusCode, headers, responseBody);
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							GetFail();
						}
					});
				}else if("1".equals(isdashang)){

					Map<String, String> map = new LinkedHashMap<String, String>();
					map.put("accessId", "10000001");
					map.put("topicId", topic_id);
					map.put("userId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));

					String url = Constant.LinliCanDashang + "&" + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(url, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							System.out.println(new String(responseBody));
							try {
								JSONObject object = new JSONObject(new String(responseBody));
								JSONObject object2 = new JSONObject(object.getString("header"));
								// Mirror of the reward branch.
								if(object2.getString("state").equals("0000")){
									showToast("取消打赏成功");
									isdashang="0";
									dasahngnum--;
									dashang.setText("打赏("+dasahngnum+")");
								}else{
									showToast(object2.getString("msg"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							super.onSuccess(statusCode, headers, responseBody);
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							GetFail();
						}
					});
				}

			} else {
				showNoNet();
			}
		}
	}
	/******打赏******/
	String isdashang;
	/**
	 * Reward count shown in the label, seeded from heartCount in GetData and moved by one on each
	 * successful reward or cancel.
	 */
	int dasahngnum;
}
