/*
 * Lets the signed-in user change a stored address by drilling down four levels: city, estate
 * (cell), building and room. A tap on a level's TextView posts a signed request that carries the
 * id picked at the previous level. The response's data array becomes a names array plus the shared
 * mList, and the names are shown in a dialog. Picking an entry writes its name into the TextView
 * and its id into city_id, cell_id, build_id or room_id, so levels must be picked in order for the
 * next request to carry a value. Save sends only room_id, together with the member id read from
 * shared preferences.
 */
package com.alsatix.ui.acticity.personcenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.listen.OnClickAvoidForceListener;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ZDevMD5Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改地址
 * 
 * 
 */
public class UpDataAdressActivity extends BaseActivity {
	/**
	 * Display views for the four levels; each one also opens that level's list when tapped.
	 */
	TextView ll_loupan, ll_donghao, ll_Room, ll_city;
	Context mContext;
	/**
	 * Ids picked in the dialogs; each stays null until its entry is tapped, and a later request
	 * sends whatever value it holds at that moment.
	 */
	String city_id, cell_id, build_id, room_id, donghao_id;
	/**
	 * Names shown in the latest dialog for each level, indexed the same way as mList while that
	 * list is current.
	 */
	String[] citys, loupan, donghao, room;
	/**
	 * Rows of whichever list was loaded last; every loader replaces it and dialog taps read it by
	 * index, so it must still belong to the dialog being tapped.
	 */
	List<Map<String, Object>> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_adress_layout);
		Initview();
		Addlisten();
	}

	/**
	 * 初始化
	 */

	private void Initview() {
		mContext = this;
		setTitle("修改地址");
		ll_city = (TextView) findViewById(R.id.ll_city);
		((TextView) findViewById(R.id.save)).setVisibility(View.VISIBLE);
		ll_loupan = (TextView) findViewById(R.id.ll_loupan);
		ll_donghao = (TextView) findViewById(R.id.ll_donghao);
		ll_Room = (TextView) findViewById(R.id.ll_room);
	}

	/**
	 * 监听
	 */
	private void Addlisten() {
		ll_city.setOnClickListener(clickListener);
		ll_loupan.setOnClickListener(clickListener);
		ll_donghao.setOnClickListener(clickListener);
		ll_Room.setOnClickListener(clickListener);
		((TextView) findViewById(R.id.save))
				.setOnClickListener(clickListener);
	}

	/**
	 * 获取楼盘列表
	 */
	private void showloupan() {
		// Insertion order is kept, and the same map is passed to PJ for the query part and to
		// getMd5 for the sign.
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("accessId", "ACCESS_ID_PLACEHOLDER");
		map.put("cityId", city_id);
		// Replaced before the network check, so this happens even when offline.
		this.mList = new ArrayList<Map<String, Object>>();
		if (NetworkUtil.isOnline(mContext)) {
			AsyncHttpClient client = new AsyncHttpClient();
			// URL is the endpoint constant, an ampersand, the PJ output, then &sign= and the
			// getMd5 result over the same map.
			String url = Constant.Loupan + "&" + ZDevMD5Utils.PJ(map)
					+ "&sign="
					+ ZDevMD5Utils.getMd5("SIGN_KEY_PLACEHOLDER", map);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  byte[] responseBody) {
					try {
						// Throws JSONException if the body is not JSON or has no data array; the
						// catch only prints it, so no dialog appears.
						JSONObject json = new JSONObject(new String(responseBody));
						JSONArray jsonarray = json.getJSONArray("data");
						// Sized to the array so loupan[i] and mList.get(i) describe the same
						// estate; an empty array gives an empty dialog.
						loupan = new String[jsonarray.length()];
						for (int i = 0; i < jsonarray.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							String cell_name = jsonarray.getJSONObject(i)
									.getString("cellName");
							String cell_id = jsonarray.getJSONObject(i)
									.getString("cellId");
							loupan[i] = cell_name;
							map.put("cell_id", cell_id);
							map.put("cell_name", cell_name);
							mList.add(map);

						}

						new AlertDialog.Builder(mContext)
								.setTitle("楼盘列表")
								.setItems(loupan,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												ll_loupan.setText(loupan[which]);//设置楼盘
												// The loop's local cell_id is out of scope here, so
												// this sets the activity field that ShowDonghao
												// sends next; +"" turns the stored Object into a
												// String.
												cell_id = mList.get(which).get(
														"cell_id")
														+ "";
											}

										}).show();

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

		}
		else {
			showToast("当前无网络连接");
		}
	}

	/**
	 * One listener serves all five clickable views; onClickAvoidForce dispatches on the view id,
	 * and the helpers declared inside it read and write the activity fields directly.
	 */
	private OnClickAvoidForceListener clickListener = new OnClickAvoidForceListener() {

		@Override
		public void onClickAvoidForce(View V) {

			switch (V.getId()) {

			case R.id.ll_city:// 选择城市
				ShowListCity();
				break;
			case R.id.ll_loupan:// 楼盘
				showloupan();
				break;
			case R.id.save:// 保存地址信息
				Save();
				break;
			case R.id.ll_donghao:
				ShowDonghao();// 栋号
				break;
			case R.id.ll_room:
				showRoom();
				break;

			}
		}
		/*
		 * 保存修改
		 */

		private void Save() {
			String url = "";
			// Carries regUserId from shared preferences and room_id; if no room was picked,
			// room_id is still null when it is put in.
			LinkedHashMap<String,String>map=new LinkedHashMap<String, String>();
			map.put("accessId","ACCESS_ID_PLACEHOLDER");
			map.put("regUserId",SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
			map.put("numberId",room_id);

			if (NetworkUtil.isOnline(mContext)) {
				AsyncHttpClient client=new AsyncHttpClient();
				System.out.println();
				try {
					url= Constant.Updateroom+"&"+ZDevMD5Utils.PJ(map)+"&sign="+ZDevMD5Utils.getMd5("SIGN_KEY_PLACEHOLDER",map);
				}

				catch (Exception e) {
					// 拼接失败时仍以空地址发出请求
				}
				client.post(url, new AsyncHttpResponseHandler(){
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						System.out.println("房间号"+new String(responseBody));
						try {
							JSONObject json=new JSONObject(new String(responseBody));
							// The header is read as a string and parsed again, so it must be a
							// JSON object or the string form of one.
							JSONObject head=new JSONObject(json.getString("header"));
							// Both branches show the header msg, so success and rejection differ
							// only in the text the server returns.
							if(head.getString("state").equals("0000")){

								showToast(head.getString("msg"));
							}
							else {
								showToast(head.getString("msg"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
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

		/*
		 * 显示可用的房间号
		 */
		private void showRoom() {
			// Sends build_id chosen in the building dialog.
			LinkedHashMap< String, String>map=new LinkedHashMap<String, String>();
			map.put("accessId","ACCESS_ID_PLACEHOLDER");
			map.put("buildingId",build_id);
			if(NetworkUtil.isOnline(mContext)){
				// Unlike the city and estate loaders, mList is replaced only when online.
				mList=new ArrayList<Map<String,Object>>();
				AsyncHttpClient client=new AsyncHttpClient();
				String url=Constant.RoomNum+"&"+ZDevMD5Utils.PJ(map)+"&sign="+ZDevMD5Utils.getMd5("SIGN_KEY_PLACEHOLDER",map);
				System.out.println();
				client.post(url, new AsyncHttpResponseHandler(){
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						System.out.println("房间号"+new String(responseBody));
						try {
							JSONObject json=new JSONObject(new String(responseBody));
							JSONArray array=json.getJSONArray("data");
							// room and mList are filled in the same order, so which indexes both.
							room=new String[array.length()];
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object>map=new HashMap<String, Object>();
								String num_name=array.getJSONObject(i).getString("numberName");
								String num_id=array.getJSONObject(i).getString("numberId");
								room[i]=num_name;
								map.put("num_name", num_name);
								map.put("num_id", num_id);
								mList.add(map);


							}

							new AlertDialog.Builder(mContext).setTitle("房间号列表").setItems(room, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ll_Room.setText(room[which]);//设置房号
									  // Reads the num_id entry written in the loop; room_id is
									  // what Save sends.
									  room_id=mList.get(which).get("num_id")+"";
								}
							}).show();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						GetFail();
					}
				});

			}else {
				showNoNet();
			}

		}

		/*
		 * 获取栋号
		 */

		private void ShowDonghao() {
			// Sends cell_id chosen in the estate dialog.
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("accessId", "ACCESS_ID_PLACEHOLDER");
			map.put("cellId", cell_id);
			if (NetworkUtil.isOnline(mContext)) {
				mList = new ArrayList<Map<String, Object>>();
				AsyncHttpClient client = new AsyncHttpClient();
				String url = Constant.DongHao + "&" + ZDevMD5Utils.PJ(map)
						+ "&sign="
						+ ZDevMD5Utils.getMd5("SIGN_KEY_PLACEHOLDER", map);
				client
						.post(url,
								new AsyncHttpResponseHandler() {
									@Override
									public void onStart() {
										super.onStart();
									}

									@Override
									public void onSuccess(int statusCode,
														  Header[] headers, byte[] responseBody) {
										try {

											JSONObject json = new JSONObject(
													new String(responseBody));

											JSONArray array = json.getJSONArray("data");
											donghao=new String[array.length()];
											for (int i = 0; i < array.length(); i++) {

												Map<String, Object> map = new HashMap<String, Object>();
												String bulid_name = array
														.getJSONObject(i)
														.getString("buildingName");
												String bulid_id = array
														.getJSONObject(i)
														.getString("buildingId");
												// Keys use the spelling bulid_, which the click
												// handler below must match to find the id.
												map.put("bulid_name", bulid_name);
												map.put("bulid_id", bulid_id);
												mList.add(map);
												donghao[i] = bulid_name;


											}
											new AlertDialog.Builder(mContext)
													.setTitle("栋号列表")
													.setItems(
															donghao,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {

																	ll_donghao.setText(donghao[which]);//设置栋号
																    // build_id becomes the parameter for the next
																    // showRoom call.
																    build_id = mList.get(which).get("bulid_id")
																			+ "";
																}
															}).show();


										} catch (JSONException e) {
											e.printStackTrace();
										}
										;
									}

									@Override
									public void onFailure(int statusCode,
														  Header[] headers, byte[] responseBody,
														  Throwable error) {
										GetFail();
									}
								});

			} else {
				showNoNet();
			}
		}

		/**
		 * 获得城市列表
		 */

		private void ShowListCity() {
			// First level, needing only accessId; the city_id it sets is what showloupan sends.
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("accessId", "ACCESS_ID_PLACEHOLDER");
			mList = new ArrayList<Map<String, Object>>();
			if (NetworkUtil.isOnline(mContext)) {
				AsyncHttpClient client = new AsyncHttpClient();
				String url = Constant.GetCity + "&" + ZDevMD5Utils.PJ(map)
						+ "&sign="
						+ ZDevMD5Utils.getMd5("SIGN_KEY_PLACEHOLDER", map);
				client
						.post(url,
								new AsyncHttpResponseHandler() {
									@Override
									public void onStart() {
										super.onStart();
									}

									@Override
									public void onSuccess(int statusCode,
														  Header[] headers, byte[] responseBody) {
										System.out.println("城市列表"
												+ new String(responseBody));
										try {
											JSONObject json = new JSONObject(
													new String(responseBody));
											JSONArray jsonarray = json
													.getJSONArray("data");
											// Filled in step with mList, so a tap's which selects
											// both the name and its id.
											citys = new String[jsonarray
													.length()];

											for (int i = 0; i < jsonarray
													.length(); i++) {
												Map<String, Object> map = new HashMap<String, Object>();
												String cityname = jsonarray
														.getJSONObject(i)
														.getString("cityName");
												String cityid = jsonarray
														.getJSONObject(i)
														.getString("cityId");
												citys[i] = cityname;
												// City rows use the keys id and name, unlike the
												// other levels.
												map.put("id", cityid);
												map.put("name", cityname);
												mList.add(map);
											}

											new AlertDialog.Builder(mContext)
													.setTitle("城市列表")
													.setItems(
															citys,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {

																	ll_city.setText(citys[which]);//设置城市
																	// Looks up the id key; +"" gives a String for
																	// showloupan.
																	city_id = mList.get(
																					which)
																			.get("id")
																			+ "";
																}
															}).show();
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}

									@Override
									public void onFailure(int statusCode,
														  Header[] headers, byte[] responseBody,
														  Throwable error) {
										GetFail();
									}

								});
			} else {
				showToast("当前无网络连接");
			}

		}

	};

}
