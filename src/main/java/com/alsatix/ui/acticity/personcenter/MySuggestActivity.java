/*
 * Shows the signed-in member's complaint-and-suggestion posts as a paged grid that loads more rows
 * when scrolled to the bottom, and opens a detail screen or a publish screen on tap. onResume
 * clears the row list and requests page one; the scroll callback asks for the next page only while
 * the last response had rows. GetData signs a query built from stored preferences, turns each
 * result into a row map appended to the shared mList, and rebinds a fresh HelpAdapter over the
 * whole list. The page counter is stepped back when a request fails, so a retry asks for the same
 * page.
 */
package com.alsatix.ui.acticity.personcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.acticity.suggest.SuggestMessageActivity;
import com.alsatix.ui.adapter.HelpAdapter;
import com.alsatix.ui.views.Advertisements;
import com.alsatix.ui.views.AutoLoadListener;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ToastManager;
import com.alsatix.utils.ZDevMD5Utils;
import com.example.adrotatorcomponent.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the paging state (page, haveshuju, mList) that the scroll callback and the network
 * callbacks read and change on the main thread.
 */
public class MySuggestActivity extends BaseActivity {
    GridView listView;
    private LinearLayout llAdvertiseBoard;
    private LayoutInflater inflater;
    Context mContext;
    TextView fabu;
    HelpAdapter adapter;
    /**
     * Accumulates rows across pages until the next onResume replaces it; every successful response
     * rebinds the grid to this whole list.
     */
    List<Map<String, Object>> mList;
    String name, img, data;
    /**
     * One-based page number sent as pageNumbers, with 10 rows per page.
     */
    int page = 1;
    /**
     * Starts false, so scrolling to the bottom before any response has arrived only shows the "no
     * more data" toast.
     */
    boolean haveshuju = false;

    /**
     * 界面创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mysuggest_layout);
        // Sets up the Volley request queue once per screen before any view or adapter needs it.
        RequestManager.init(this);
        inflater = LayoutInflater.from(this);
        Initview();
        Addlisten();
    }

    /**
     * 添加监听器
     */
    private void Addlisten() {
        fabu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the publish screen with the category label passed under the "publish"
                // extra.
                Intent intent = new Intent(mContext, PublishTwoActivity.class);
                intent.putExtra("publish", "投诉建议");
                startActivity(intent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent intent = new Intent(mContext, SuggestMessageActivity.class);
                // The "message" entry holds the item's whole JSONObject, so concatenating it with
                // an empty string sends its JSON text; the "data" extra below carries the item's
                // starttimeStamp value.
                intent.putExtra("message", ((Map<String, Object>) arg0.getItemAtPosition(arg2)).get("message") + "");
                intent.putExtra("data", ((Map<String, Object>) arg0.getItemAtPosition(arg2)).get("date") + "");
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        // The list starts empty each time the screen comes back, so the first response after
        // resuming fills it from scratch, starting again at the first page.
        mList = new ArrayList<Map<String, Object>>();
        page = 1;
        GetData();
        super.onResume();
    }

    /**
     * 初始化View
     */
    private void Initview() {
        mContext = this;
        setTitle("投诉建议");
        llAdvertiseBoard = (LinearLayout) findViewById(R.id.llAdvertiseBoard);
        fabu = (TextView) findViewById(R.id.fabu);
        listView = (GridView) findViewById(R.id.list);
        // Applied to the grid before the scroll listener is attached.
        GridetviewCannelbg(listView);
        //这里实现滑动到底部加载
        AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {
            @Override
            public void execute(String url) {
                // The next page is requested only when the previous response had rows, e.g. page 2
                // returned 10 rows, so reaching the bottom requests page 3.
                if (haveshuju) {
                    page++;
                    GetData();
                } else {
                    showToast("没有数据了");

                }


            }
        };
        AutoLoadListener autoLoadListener = new
                AutoLoadListener(callBack);
        listView.setOnScrollListener(autoLoadListener);

    }

    /**
     * Sends one signed page request; nothing is retried automatically, and when offline only a
     * toast is shown and page stays as it was.
     */
    private void GetData() {
        if (NetworkUtil.isOnline(mContext)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("accessId", Constant.AccessId);
            map.put("countPerPages", "10");
            map.put("pageNumbers", page + "");
            map.put("typeId", "4");
            map.put("cellId", SharedPreferencesConfig
                    .getStringConfig(mContext, "cell_id"));
            map.put("sort", "starttime-desc");
            map.put("stateId", "0");
            map.put("userId", SharedPreferencesConfig
                    .getStringConfig(mContext, "member_id"));
            map.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
            AsyncHttpClient cliect = new AsyncHttpClient();
            // The query string and the sign are both derived from the same parameter map, so any
            // parameter added after this line would be left out of both.
            String url = Constant.Publish_Thrid + "&"
                    + ZDevMD5Utils.PJ(map) + "&sign="
                    + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
            System.out.println("帮帮忙地址" + url);
            // AsyncHttpClient delivers these callbacks on the main thread, which is why they can
            // touch mList and the views directly.
            cliect.post(url, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    System.out.println("帮帮忙" + new String(responseBody));
                    try {
                        JSONObject json = new JSONObject(new String(
                                responseBody));
                        JSONObject head = new JSONObject(
                                json.getString("header"));
                        String data = head.getString("state");
                        // Only the header state "0000" counts as success; any other state is
                        // treated as an empty result.
                        if (data.equals("0000")) {
                            // 说明联网成功
                            JSONObject datajson = new JSONObject(
                                    json.getString("data"));

                            JSONArray jsonlist = datajson
                                    .getJSONArray("resultsList");
                            // 本页有数据时才允许继续加载下一页
                            haveshuju = jsonlist.length() != 0;
                            for (int i = 0; i < jsonlist.length(); i++) {
                                // Each row map is keyed by the names HelpAdapter and the click
                                // handler read, such as "connect", "date" and "message".
                                Map<String, Object> map = new HashMap<String, Object>();
                                // The author name comes from the local user_name preference, not
                                // from the response, since every listed post is the current
                                // member's own.
                                map.put("name", SharedPreferencesConfig
                                        .getStringConfig(mContext, "user_name"));
                                map.put("connect", jsonlist
                                        .getJSONObject(i).getString("content"));
                                map.put("date", jsonlist
                                        .getJSONObject(i).getString("starttimeStamp"));
                                map.put("dasahng", jsonlist
                                        .getJSONObject(i).getString("heartCount"));
                                map.put("collection", jsonlist
                                        .getJSONObject(i).getString("isHeart"));
                                map.put("message", jsonlist
                                        .getJSONObject(i));
                                map.put("pinglun", jsonlist
                                        .getJSONObject(i).getString("replyCount"));
                                // A missing imgList key throws JSONException, which ends parsing
                                // of the whole response and leaves the rows parsed so far unbound.
                                JSONArray imglist = ((JSONObject) jsonlist.opt(i))
                                        .getJSONArray("imgList");
                                for (int k = 0; k < imglist.length(); k++) {
                                    try {
                                        // With one or two images the first is shown; with three,
                                        // the one at index 1; with zero or more than three the row
                                        // has no "img" key.
                                        if (imglist.length() == 1 || imglist.length() == 2) {
                                            map.put("img", imglist.getJSONObject(0).getString(
                                                    "imgUrlFull"));
                                        }
                                        if (imglist.length() == 3) {
                                            map.put("img", imglist.getJSONObject(1).getString(
                                                    "imgUrlFull"));
                                        }

                                    } catch (Exception e) {

                                    }
                                }
                                // Rows are appended, so page 2 adds rows after page 1's rows in
                                // mList.
                                mList.add(map);

                            }
                            // A new adapter over the full list is bound after each page rather
                            // than notifying an existing one.
                            adapter = new HelpAdapter(mContext);
                            adapter.setList(mList);
                            listView.setAdapter(adapter);
                        } else {
                            showToast("没有数据！");
                            // Steps the page back so the next scroll asks for the same page again;
                            // page never drops below 1.
                            if (page > 1) page--;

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
                    // Same rollback as a non-success header: a failed page 3 leaves page at 2, so
                    // the next load asks for 3 again.
                    if (page > 1) page--;
                }

            });
        } else {
            // Offline before the first load leaves mList empty and the adapter unchanged.
            showToast("当前无网络连接");
        }
    }

    /**
     * Fetches banner images for the advertisement board, with its own fixed typeId, and adds a
     * rotating banner view when the response has entries.
     */
    private void GetLunbo() {
        if (NetworkUtil.isOnline(mContext)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("typeId", "1142357056821000");
            map.put("accessId", "YOUR_ACCESS_ID");
            map.put("cellId", SharedPreferencesConfig
                    .getStringConfig(mContext, "cell_id"));
            map.put("timeCon", "1");
            AsyncHttpClient cliect = new AsyncHttpClient();
            String livestring = Constant.Guanggao + "&"
                    + ZDevMD5Utils.PJ(map) + "&sign="
                    + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
            // Five-second timeout for this request only; GetData's client keeps the library
            // default.
            cliect.setTimeout(5000);
            System.out.println("广告" + livestring);
            cliect.post(livestring, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    System.out.println(new String(responseBody));
                    try {
                        JSONObject jsonarray = new JSONObject(new String(
                                responseBody));
                        JSONArray jsonlist = jsonarray.getJSONArray("data");

                        // Builds the list the banner view reads, one object per image with its URL
                        // under "head_img".
                        JSONArray jsonArray = new JSONArray();
                        for (int j = 0; j < jsonlist.length(); j++) {
                            // An entry without imgUrlFull is skipped, so the banner may hold fewer
                            // images than the response has entries.
                            try {

                                JSONObject job = new JSONObject();
                                job.put("head_img", jsonlist.getJSONObject(j).getString(
                                        "imgUrlFull"));
                                jsonArray.put(job);
                            } catch (Exception e) {
                            }
                        }
                        // The banner is added when the response has entries, even if every entry
                        // was skipped above; each successful call adds another banner view to the
                        // board.
                        if (jsonlist.length() != 0) {
                            Advertisements gg = new Advertisements(
                                    mContext, true, inflater, 3000);
                            llAdvertiseBoard.addView(gg.initView(jsonArray));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, headers, responseBody);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                }

            });
        } else {
            ToastManager.getInstance(mContext).showToast("无网络连接");
        }
    }

}
