/*
 * Shows a list of shops filtered by three cascading spinners (city, then cell, then shop type)
 * under an image banner, and opens ShopMessage when a row is tapped. onCreateView finds the views,
 * then requests the banner images and the city list. Each list answer fills its spinner; a city or
 * cell pick records its id, loads the next spinner's list and requests shops filtered by every id
 * chosen so far, and a type pick requests shops only. Every request is a base URL, "&", the
 * parameters joined by ZDevMD5Utils.PJ and "&sign=" with getMd5 over the same map, posted with
 * AsyncHttpClient. Shop answers become maps with the keys name, adress, phone, id and an optional
 * img, which are stored in the shared mList and shown through a new AroundAdapter.
 */
package com.alsatix.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.broadcast.ShopMessage;
import com.alsatix.ui.adapter.AroundAdapter;
import com.alsatix.ui.views.Advertisements;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ToastManager;
import com.alsatix.utils.ZDevMD5Utils;
import com.example.adrotatorcomponent.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are shared by all request callbacks: each list answer overwrites a spinner's lists
 * and adapter, and each shop answer fills whichever list mList holds when it passes the identity
 * check.
 */
public class AroundFragment extends Fragment {
	AroundAdapter adapter;
	private LayoutInflater inflaters;
	Context mContext;
	ListView listView;
	/**
	 * Current shop rows. Each pick and GetData replace it with a fresh list, and a pending shop
	 * answer compares its captured list against it to decide whether it is stale.
	 */
	List<Map<String, Object>> mList;
	/**
	 * Sent as pageNumbers in every shop request; it starts at 1.
	 */
	int page = 1;
	private LinearLayout llAdvertiseBoard;
	/**
	 * Ids of the current picks, read from the id values of the matching maps. cityId is set before
	 * Initcell runs and cellId before Inittype runs, so the requests those methods send carry the
	 * new ids.
	 */
	String cityId,cellId,TypeId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root takes no layout params from container;
		// Initview searches the result through the view field.
		view = inflater.inflate(R.layout.aroundfragment, null);

		mContext = getActivity();
		RequestManager.init(mContext);
		inflaters = LayoutInflater.from(mContext);
		// Initview comes first because it finds the list, banner container and spinners that the
		// GetLunbo and Initcity callbacks fill.
		Initview();
		GetLunbo();
		Initcity();
		return view;
	}

	View view;
	Spinner city,cell,type;
	LinkedList<String> citys;
	/**
	 * Loads the shop types into the type spinner. It is called from each cell pick, so a new cell
	 * rebuilds the type list and its listener. A type pick asks for shops filtered by cityId,
	 * cellId and the chosen type id.
	 */
	private void Inittype() {
		LinkedHashMap<String, String> params0 = new LinkedHashMap<String, String>();
		params0.put("accessId", "10000001");
		params0.put("classType", 0 + "");
		// 网络判断
		if (NetworkUtil.isOnline(mContext)) {
			// 创建client对象
			AsyncHttpClient client = new AsyncHttpClient();
			// The signature is computed over the same params0 that is appended, so a parameter
			// added after this line would be neither sent nor signed.
			StringBuilder url = new StringBuilder(Constant.Type).append("&").append(ZDevMD5Utils.PJ(params0))
					.append("&sign=").append(ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", params0));
			client.post("" + url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// types holds the labels the spinner shows and maps3 the name/id pairs in the
					// same order, so a spinner position indexes maps3 directly; the third entry of
					// data, for example, becomes types[2] and maps3[2].
					types = new LinkedList<String>();
					maps3 = new LinkedList<Map<String,Object>>();
					try {
						JSONObject params0 = new JSONObject(new String(responseBody));
						JSONArray array = params0.getJSONArray("data");
						// Every entry needs shopTypeName and shopTypeId. If one lacks either,
						// getString throws, the catch below runs and the spinner keeps its
						// previous adapter.
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> typelist = new HashMap<String,Object>();
							String typename=array.getJSONObject(i).getString("shopTypeName");
							String typeid=array.getJSONObject(i).getString("shopTypeId");
							types.add(typename);
							typelist.put("name", typename);
							typelist.put("id", typeid);
							maps3.add(typelist);
						}
						typeadapter = new ArrayAdapter<String>(mContext,
								android.R.layout.simple_spinner_item, types);
						typeadapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						type.setAdapter(typeadapter);
						// The listener is set again on each successful answer and replaces the
						// previous one; it reads the maps3 field, so it always indexes the latest
						// list.
						type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							
							@Override
							public void onItemSelected(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
								// A fresh list is made before the request; an answer that comes
								// after a newer pick replaced mList is dropped.
								mList = new ArrayList<Map<String, Object>>();
								final List<Map<String, Object>> list = mList;
								// arg2 is the picked position; because maps3 was filled in step
								// with the spinner labels, it yields that type's id, and + ""
								// turns the Object into a String.
								TypeId= maps3.get(arg2).get("id")+"";
								if (NetworkUtil.isOnline(mContext)) {
									Map<String,String> params_name=new HashMap<String,String>();
									// Type and city picks ask for at most 40 rows per page, and
									// cell picks ask for 990.
									params_name.put("countPerPages", "40");
									params_name.put("pageNumbers", page+"");
									params_name.put("accessId", "10000001");
									params_name.put("classType", 0+"");
									params_name.put("cityId", cityId+"");
									params_name.put("cellId", cellId+"");
									params_name.put("shopTypeId", TypeId);
									StringBuilder url = new StringBuilder(Constant.BianMingMssaase).append("&")
											.append(ZDevMD5Utils.PJ(params_name)).append("&sign=").append(ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", params_name));
									// 创建client对象
									AsyncHttpClient client = new AsyncHttpClient();
									client.post("" + url, new AsyncHttpResponseHandler() {

										@Override
										public void onStart() {
											super.onStart();
										}

										@Override
										public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
											if (list != mList) {
												return;
											}
											try {
												// data is read as a string and parsed again as an
												// object, and its resultsList holds the shops.
												JSONObject params = new JSONObject(new String(responseBody));
												JSONArray array2 = new JSONObject(params.getString("data"))
														.getJSONArray("resultsList");
												for (int i = 0; i < array2.length(); i++) {
													Map<String, Object> map = new HashMap<String, Object>();
													map.put("name", array2.getJSONObject(i).getString("shopName"));
													map.put("adress", array2.getJSONObject(i).getString("shopAddress"));
													map.put("phone", array2.getJSONObject(i).getString("phone"));
													map.put("id", array2.getJSONObject(i).getString("shopId"));
													// imgUrlFull is optional: a missing value is
													// swallowed and the row has no img key. A missing
													// shopName, shopAddress, phone or shopId throws to
													// the outer catch.
													try {
														map.put("img",
																array2.getJSONObject(i).getString("imgUrlFull"));
													} catch (Exception e) {
													}

													mList.add(map);
												}
												// A new adapter is built for each answer instead of
												// updating the old one, so the list shows exactly
												// the rows of this answer.
												adapter = new AroundAdapter(mContext);
												adapter.setList(mList);
												listView.setAdapter(adapter);

											} catch (JSONException e) {
												// On a parse error the rows added so far stay in
												// mList but setAdapter is skipped, so the list view
												// keeps its previous adapter.
												e.printStackTrace();
											}
											super.onSuccess(statusCode, headers, responseBody);
										}

										@Override
										public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
												Throwable error) {
											ToastManager.getInstance(mContext).showToast("获取失败");
										}
									});
								} else {
									ToastManager.getInstance(mContext).showToast("无网络连接");
								}
							}
							
							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
								 
								
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					ToastManager.getInstance(mContext).showToast("获取失败");
				}
			});

		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}
	
	}

	/**
	 * onClick switches on the view id with no cases, so a click on any view it is attached to has
	 * no effect.
	 */
	class EmptyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {

			}

		}
	}

	/**
	 * Looks up the list, the banner container and the three spinners in view, so it needs
	 * onCreateView to have inflated view first.
	 */
	private void Initview() {
		listView = (ListView) view.findViewById(R.id.list);
		listView.setSelector(R.drawable.list_cannelbg);
		llAdvertiseBoard = (LinearLayout) view.findViewById(R.id.llAdvertiseBoard);
		city = (Spinner) view.findViewById(R.id.city);
		cell = (Spinner) view.findViewById(R.id.cell);
		type = (Spinner) view.findViewById(R.id.type);
		
		// Tapping a row opens ShopMessage for that shop.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The row is read from what the list shows: a new pick replaces mList before its answer.
				Intent i = new Intent(mContext, ShopMessage.class);
				// The cast requires AroundAdapter.getItem to return the row map. Because of + "",
				// a missing key becomes the text "null"; a row without id would start ShopMessage
				// with ship_id "null".
				i.putExtra("ship_id", ((Map<String, Object>) arg0.getItemAtPosition(arg2)).get("id") + "");
				i.putExtra("name", ((Map<String, Object>) arg0.getItemAtPosition(arg2)).get("name") + "");

				startActivity(i);
			}

		});
	}

	/**
	 * Requests shops with no city, cell or type filter, 40 per page, and shows them through a new
	 * AroundAdapter.
	 */
	private void GetData() {
		// 网络判断
		if (NetworkUtil.isOnline(mContext)) {
			// mList is replaced only when online; offline the old rows stay and only the toast
			// appears.
			mList = new ArrayList<Map<String, Object>>();
			Map<String, String> params0 = new HashMap<String, String>();
			params0.put("countPerPages", "40");
			params0.put("pageNumbers", page + "");
			params0.put("accessId", "10000001");
			params0.put("classType", 0 + "");
			StringBuilder url = new StringBuilder(Constant.BianMingMssaase).append("&").append(ZDevMD5Utils.PJ(params0))
					.append("&sign=").append(ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", params0));
			System.out.println("商家地址" + url);
			// 创建client对象
			AsyncHttpClient client = new AsyncHttpClient();
			client.post("" + url, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						JSONObject params = new JSONObject(new String(responseBody));
						JSONArray array = new JSONObject(params.getString("data")).getJSONArray("resultsList");
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("name", array.getJSONObject(i).getString("shopName"));
							map.put("adress", array.getJSONObject(i).getString("shopAddress"));
							map.put("phone", array.getJSONObject(i).getString("phone"));
							map.put("id", array.getJSONObject(i).getString("shopId"));
							try {
								map.put("img", array.getJSONObject(i).getString("imgUrlFull"));
							} catch (Exception e) {

							}

							mList.add(map);
						}

						adapter = new AroundAdapter(mContext);
						adapter.setList(mList);
						listView.setAdapter(adapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					ToastManager.getInstance(mContext).showToast("获取失败");
				}
			});

		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}
	}
	/**
	 * Loads the cells of cityId into the cell spinner. It is called from each city pick after
	 * cityId has been set, so the request carries the newly picked city. Offline it does nothing
	 * and shows no toast, and a failed request is also ignored.
	 */
	private void Initcell() {
		LinkedHashMap<String, String> params0 = new LinkedHashMap<String, String>();
		params0.put("accessId", "10000001");
		params0.put("cityId", cityId);
	
		// 网络判断
		if (NetworkUtil.isOnline(mContext)) {
			// 创建client对象
			AsyncHttpClient client = new AsyncHttpClient();
			StringBuilder url = new StringBuilder(Constant.Loupan).append("&").append(ZDevMD5Utils.PJ(params0))
					.append("&sign=").append(ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", params0));
			client.post("" + url, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						// cells holds the spinner labels and maps2 the name/id maps at the same
						// positions, so a pick's position indexes maps2.
						cells=new LinkedList<String>();
						maps2 = new LinkedList<Map<String, Object>>();
						JSONObject params0 = new JSONObject(new String(responseBody));
						JSONArray array = params0.getJSONArray("data");
					
						// An entry without cellName or cellId throws to the catch below, and the
						// cell spinner keeps its previous adapter.
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> map = new LinkedHashMap<String, Object>();
							String cell_name=array.getJSONObject(i).getString("cellName");
							cells.add(cell_name);
							map.put("name", cell_name);
							map.put("id", array.getJSONObject(i).getString("cellId"));
							maps2.add(map);
						}
						celladapter = new ArrayAdapter<String>(mContext,
								android.R.layout.simple_spinner_item, cells);
						celladapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						cell.setAdapter(celladapter);
						cell.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							
							@Override
							public void onItemSelected(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
								
								// The id is stored before Inittype runs, so every shop request
								// from the type spinner carries this cell.
								cellId= maps2.get(arg2).get("id")+"";
								mList = new ArrayList<Map<String, Object>>();
								final List<Map<String, Object>> list = mList;
								// Inittype starts before this cell's shop request. Once the type
								// list arrives, any type pick replaces mList, and this cell's
								// answer, if still pending, is then dropped by the check below.
								Inittype();
								if (NetworkUtil.isOnline(mContext)) {
									Map<String,String> params_name=new HashMap<String,String>();
									// Up to 990 rows per page, filtered by city and cell but not
									// by type.
									params_name.put("countPerPages", "990");
									params_name.put("pageNumbers", page+"");
									params_name.put("accessId", "10000001");
									params_name.put("cityId",cityId);
									params_name.put("classType", 0+"");
									params_name.put("cellId", cellId);
									StringBuilder url = new StringBuilder(Constant.BianMingMssaase).append("&")
											.append(ZDevMD5Utils.PJ(params_name)).append("&sign=").append(ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", params_name));
									System.out.println("chenshi商家地址"+url+"");
									// 创建client对象
									AsyncHttpClient client = new AsyncHttpClient();
									client.post("" + url, new AsyncHttpResponseHandler() {

										@Override
										public void onStart() {
											super.onStart();
										}

										@Override
										public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
											// Example: pick cell A, then cell B before A answers.
											// B's pick made a new mList, so A's answer finds list
											// != mList and returns without touching the list view.
											if (list != mList) {
												return;
											}
											try {
												JSONObject params = new JSONObject(new String(responseBody));
												JSONArray array2 = new JSONObject(params.getString("data"))
														.getJSONArray("resultsList");
												for (int i = 0; i < array2.length(); i++) {
													Map<String, Object> map = new HashMap<String, Object>();
													map.put("name", array2.getJSONObject(i).getString("shopName"));
													map.put("adress", array2.getJSONObject(i).getString("shopAddress"));
													map.put("phone", array2.getJSONObject(i).getString("phone"));
													map.put("id", array2.getJSONObject(i).getString("shopId"));
													try {
														map.put("img",
																array2.getJSONObject(i).getString("imgUrlFull"));
													} catch (Exception e) {
													}

													mList.add(map);
												}
												adapter = new AroundAdapter(mContext);
												adapter.setList(mList);
												listView.setAdapter(adapter);

											} catch (JSONException e) {
												e.printStackTrace();
											}
											super.onSuccess(statusCode, headers, responseBody);
										}

										@Override
										public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
												Throwable error) {
											ToastManager.getInstance(mContext).showToast("获取失败");
										}
									});
								} else {
									ToastManager.getInstance(mContext).showToast("无网络连接");
								}
								
							}
							
							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
								 
								
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
				}

				// A failed cell-list request leaves the cell spinner as it was and shows no
				// message.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
			});

		}
	
	}
	LinkedList<String> cells;
	/**
	 * Starts the cascade: it loads the cities the server returns into the city spinner. From then
	 * on, a city pick drives Initcell, and cell picks drive Inittype.
	 */
	private void Initcity() {
		LinkedHashMap<String, String> params0 = new LinkedHashMap<String, String>();
		params0.put("accessId", "10000001");
		// 网络判断
		if (NetworkUtil.isOnline(mContext)) {
			// 创建client对象
			AsyncHttpClient client = new AsyncHttpClient();
			StringBuilder url = new StringBuilder(Constant.GetCity).append("&").append(ZDevMD5Utils.PJ(params0))
					.append("&sign=").append(ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", params0));
			client.post("" + url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// citys holds the labels and maps the name/id maps in the same order, so the
					// picked position arg2 indexes maps.
					citys = new LinkedList<String>();
					maps= new LinkedList<Map<String,Object>>();
					try {
						JSONObject params0 = new JSONObject(new String(responseBody));
						JSONArray array = params0.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							Map<String, Object> citylist = new HashMap<String,Object>();
							String cityname=array.getJSONObject(i).getString("cityName");
							String citid=array.getJSONObject(i).getString("cityId");
							citys.add(cityname);
							citylist.put("name", cityname);
							citylist.put("id", citid);
							maps.add(citylist);
						}
						cityadapter = new ArrayAdapter<String>(mContext,
								android.R.layout.simple_spinner_item, citys);
						cityadapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						city.setAdapter(cityadapter);
						city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							
							@Override
							public void onItemSelected(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
								// mList is replaced before Initcell runs, so the captured list
								// belongs to this pick. A later city, cell or type pick makes a
								// new list, and this answer is then dropped.
								mList = new ArrayList<Map<String, Object>>();
								final List<Map<String, Object>> list = mList;
								cityId=maps.get(arg2).get("id")+"";
								// Initcell starts before the city's own shop request. The two
								// requests are independent, so their answers can arrive in either
								// order.
								Initcell();
								if (NetworkUtil.isOnline(mContext)) {
									Map<String,String> params_name=new HashMap<String,String>();
									params_name.put("countPerPages", "40");
									params_name.put("pageNumbers", page+"");
									params_name.put("accessId", "10000001");
									params_name.put("classType", 0+"");
									// This is the same id as cityId above. No cell or type filter
									// is sent, so the list shows the city's shops as the server
									// returns them.
									params_name.put("cityId", maps.get(arg2).get("id")+"");
									StringBuilder url = new StringBuilder(Constant.BianMingMssaase).append("&")
											.append(ZDevMD5Utils.PJ(params_name)).append("&sign=").append(ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", params_name));
									System.out.println("chenshi商家地址"+url+"");
									// 创建client对象
									AsyncHttpClient client = new AsyncHttpClient();
									client.post("" + url, new AsyncHttpResponseHandler() {

										@Override
										public void onStart() {
											super.onStart();
										}

										@Override
										public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
											if (list != mList) {
												return;
											}
											try {
												JSONObject params = new JSONObject(new String(responseBody));
												JSONArray array2 = new JSONObject(params.getString("data"))
														.getJSONArray("resultsList");
												for (int i = 0; i < array2.length(); i++) {
													Map<String, Object> map = new HashMap<String, Object>();
													map.put("name", array2.getJSONObject(i).getString("shopName"));
													map.put("adress", array2.getJSONObject(i).getString("shopAddress"));
													map.put("phone", array2.getJSONObject(i).getString("phone"));
													map.put("id", array2.getJSONObject(i).getString("shopId"));
													try {
														map.put("img",
																array2.getJSONObject(i).getString("imgUrlFull"));
													} catch (Exception e) {
													}

													mList.add(map);
												}
												adapter = new AroundAdapter(mContext);
												adapter.setList(mList);
												listView.setAdapter(adapter);

											} catch (JSONException e) {
												e.printStackTrace();
											}
											super.onSuccess(statusCode, headers, responseBody);
										}

										@Override
										public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
												Throwable error) {
											ToastManager.getInstance(mContext).showToast("获取失败");
										}
									});
								} else {
									ToastManager.getInstance(mContext).showToast("无网络连接");
								}
								
							}
							
							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
								 
								
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					ToastManager.getInstance(mContext).showToast("获取失败");
				}
			});

		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}
	}
	 /**
	  * types, cells and citys hold the spinner labels; maps3, maps2 and maps hold the matching
	  * name/id maps at the same positions.
	  */
	 LinkedList<String> types;
	 LinkedList<Map<String, Object>>  maps,maps2,maps3;
	private ArrayAdapter<String> cityadapter,celladapter,typeadapter;

	/**
	 * Fetches the banner images. When the answer's data has entries, it builds one Advertisements
	 * view from them and adds it to llAdvertiseBoard; addView appends, so each successful call
	 * adds another view.
	 */
	private void GetLunbo() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> params0 = new HashMap<String, String>();
			params0.put("typeId", "1144167745906100");

			params0.put("accessId", "10000001");
			// cellId is sent only when the stored cell_id preference is non-empty; getStringConfig
			// is called once to test and once to read.
			if (!(SharedPreferencesConfig.getStringConfig(mContext, "cell_id").equals(""))) {
				params0.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));

			}
			params0.put("timeCon", "1");
			// 创建client对象
			AsyncHttpClient client = new AsyncHttpClient();
			StringBuilder url = new StringBuilder(Constant.Guanggao).append("&").append(ZDevMD5Utils.PJ(params0))
					.append("&sign=").append(ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", params0));
			// Only the banner client sets a 5000 ms timeout; the other requests use the client's
			// default.
			client.setTimeout(5000);
			System.out.println("广告" + url + "");
			client.post("" + url, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					System.out.println(new String(responseBody));
					JSONObject jsonObjectData2;
					try {
						jsonObjectData2 = new JSONObject(new String(responseBody));
						JSONArray array = jsonObjectData2.getJSONArray("data");
						JSONArray advertiseArray = new JSONArray();
						// Entries without imgUrlFull are skipped by the inner catch, so
						// advertiseArray can be shorter than data. Each kept entry becomes an
						// object with a single head_img key.
						for (int i = 0; i < array.length(); i++) {
							try {
								JSONObject head_img0 = new JSONObject();
								head_img0.put("head_img", array.getJSONObject(i).getString("imgUrlFull"));
								advertiseArray.put(head_img0);
							} catch (Exception e) {
							}

						}
						try {
							// The test is on data, not advertiseArray: if data has entries but
							// none has imgUrlFull, the view is still built from an empty array.
							// Any exception while building or adding it is swallowed and nothing
							// is added.
							if (array.length() != 0) {

								Advertisements advertisement = new Advertisements(
										AroundFragment.this.mContext, true, inflaters, 3000);
								View headView = advertisement.initView(advertiseArray);
								llAdvertiseBoard.addView(headView);
							}
						} catch (Exception e) { 
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					super.onSuccess(statusCode, headers, responseBody);
				}

				// A failed banner request leaves llAdvertiseBoard unchanged and shows no message.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
			});

		} else {
			ToastManager.getInstance(mContext).showToast("无网络连接");
		}
	}

}
