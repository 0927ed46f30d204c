/*
 * Shows a paged grid of help posts fetched from the server, with an advertising strip above it and
 * a button that opens the publish screen in help mode. onCreate sets up the views and loads the
 * advertisements once; each onResume starts over at page one, and reaching the bottom of the grid
 * raises page and requests the next batch. Each reply is parsed into row maps appended to mList,
 * which a single HelpAdapter is then told to show, and tapping a row opens the detail screen with
 * that post's id and JSON. The fields page and haveshuju are shared by the scroll callback,
 * onResume and the response handlers, which step page back when a request yields nothing.
 */
package com.alsatix.ui.acticity.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.acticity.personcenter.PublishTwoActivity;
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
 * 帮帮忙界面
 */
public class HelpActivity extends BaseActivity {
    /**
     * Holds the GridView that shows the posts; its adapter is created on the first successful
     * reply.
     */
    GridView listView;
    /**
     * Rows of every page loaded since the last resume, in page order; each map has the keys name,
     * connect, date, dasahng, collection, pinglun, message and id, plus img for posts with one to
     * three images.
     */
    List<Map<String, Object>> mList;
    HelpAdapter adapter;
    Button btnMone;
    Context mContext;
    private LayoutInflater inflater;//扩大器
    private LinearLayout llAdvertiseBoard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpactivity_layout);
        RequestManager.init(this);
        // The inflater, and mContext set in Inintview, must exist before GetLunbo runs, because
        // its online check and the advertisement view both use them.
        inflater = LayoutInflater.from(this);
        Inintview();
        GetLunbo();
    }

    private void Inintview() {
        mContext = this;
        llAdvertiseBoard = (LinearLayout) findViewById(R.id.llAdvertiseBoard);
        ((TextView) findViewById(R.id.title_txt)).setText("帮帮忙");
        ((TextView) findViewById(R.id.fabu)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.fabu))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The "publish" extra tells the publish screen that the new post belongs
                        // to help.
                        Intent intent = new Intent(mContext, PublishTwoActivity.class);
                        intent.putExtra("publish", "help");
                        startActivity(intent);
                    }
                });
        listView = (GridView) findViewById(R.id.list);
        GridetviewCannelbg(listView);


        // 滚动到底部时加载下一页
        AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {

            @Override
            public void execute(String map) {
                // haveshuju is false only after a page came back empty; until the next resume,
                // reaching the bottom just shows a toast instead of sending another request.
                if (haveshuju) {
                    page++;
                    GetData();
                } else {
                    showToast("没有数据了");
                }
            }
        };
        AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);
        listView.setOnScrollListener(autoLoadListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent intent = new Intent(mContext, HelpMesssageActivity.class);
                // The row is read from the grid's adapter: after a resume mList is already the new,
                // still empty list while the grid shows the old rows.
                Map<String, Object> row = (Map<String, Object>) arg0.getItemAtPosition(arg2);
                // Both values are passed as strings: id is the post's topicId, and message is the
                // text form of the post's whole JSON object.
                intent.putExtra("id", "" + row.get("id"));
                intent.putExtra("message", "" + row.get("message"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // Each resume starts over with a fresh list, page one and loading re-enabled, so coming
        // back from the publish or detail screen reloads the posts; the existing adapter keeps
        // showing its old list until the reply arrives.
        mList = new ArrayList<>();
        page = 1;
        haveshuju = true;
        GetData();
        super.onResume();
    }

    private void GetData() {
        if (NetworkUtil.isOnline(mContext)) {
            // The request asks for ten posts per page, sorted by starttime descending, for the
            // current page number; the cell and member ids come from saved preferences.
            Map<String, String> map = new HashMap<>();
            map.put("accessId", "YOUR_ACCESS_ID");
            map.put("countPerPages", "10");
            map.put("pageNumbers", page + "");
            map.put("sort", "starttime-desc");
            map.put("stateId", "0");
            map.put("typeId", "0");
            map.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
            map.put("userId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));

            AsyncHttpClient client = new AsyncHttpClient();
            // Every parameter must be in map before this line, because both the query string and
            // the sign value are built from that map here.
            String url = Constant.Publish_Thrid + "&" + ZDevMD5Utils.PJ(map)
                    + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
            System.out.println("帮帮忙地址" + url);
            client.post(url, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // The loading indicator is shown before each page request and hidden in both
                    // the success and failure handlers.
                    Showloading();
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {

                    System.out.println("帮帮忙" + new String(responseBody));


                    // Dissloading runs only when the base class's hDialog exists.
                    if (hDialog != null) {
                        Dissloading();
                    }

                    try {
                        // The header and data members are each read as text and then parsed again
                        // into objects.
                        JSONObject jb = new JSONObject(new String(responseBody));
                        String jbhead = jb.getString("header");
                        JSONObject jbhe = new JSONObject(jbhead);
                        String statue = jbhe.getString("state");

                        // A header state of "0000" marks success; any other state is treated as no
                        // data.
                        if (statue.equals("0000")) {

                            String data = jb.getString("data");
                            JSONObject jboject = new JSONObject(data);
                            JSONArray jarry = jboject.getJSONArray("resultsList");
                            // An empty page steps page back and stops further loading; the adapter
                            // is still given mList below, so a first page with no posts shows an
                            // empty grid.
                            if (jarry.length() == 0) {
                                page--;
                                haveshuju = false;
                                showToast("没有数据了");
                            }

                            for (int i = 0; i < jarry.length(); i++) {
                                Map<String, Object> mapobject = new HashMap<>();
                                // The row name is the post's author.
                                mapobject.put("name", jarry.getJSONObject(i).getString("nickName"));
                                mapobject.put("connect", jarry.getJSONObject(i).getString("content"));
                                mapobject.put("date", jarry.getJSONObject(i).getString("starttime"));
                                mapobject.put("dasahng", jarry.getJSONObject(i).getString("heartCount"));
                                mapobject.put("collection", jarry.getJSONObject(i).getString("isHeart"));
                                mapobject.put("pinglun", jarry.getJSONObject(i).getString("replyCount"));
                                mapobject.put("message", jarry.getJSONObject(i));
                                mapobject.put("id", jarry.getJSONObject(i).getString("topicId"));

                                // getJSONArray throws when imgList is absent, which ends parsing
                                // of the whole reply in the catch below.
                                JSONArray jarryyy = ((JSONObject) jarry.opt(i)).getJSONArray("imgList");

                                for (int j = 0; j < jarryyy.length(); j++) {
                                    try {

                                        // At most one image URL is kept per post: with one or two
                                        // images the first, with three the second, and with none
                                        // or more than three no img key at all; the loop only
                                        // repeats the same choice for each image.
                                        if (jarryyy.length() == 1 || jarryyy.length() == 2) {
                                            mapobject.put("img", jarryyy.getJSONObject(0).getString("imgUrlFull"));
                                        }
                                        if (jarryyy.length() == 3) {
                                            mapobject.put("img", jarryyy.getJSONObject(1).getString("imgUrlFull"));
                                        }
                                    } catch (Exception e) {

                                    }


                                }
                                mList.add(mapobject);
                            }
                            // The adapter is set once and then refreshed over the whole accumulated
                            // mList, so the grid keeps its scroll position and shows pages 1..page
                            // in order.
                            if (adapter == null) {
                                adapter = new HelpAdapter(mContext);
                                listView.setAdapter(adapter);
                            }
                            adapter.setList(mList);
                            adapter.notifyDataSetChanged();
                        } else {
                            if (hDialog != null) {
                                Dissloading();
                            }
                            showToast("没有数据！");
                            // A non-"0000" state undoes the page++ done by the scroll callback, so
                            // the same page is asked for again on the next scroll; the first page
                            // made no increment and stays.
                            if (page > 1) page--;
                        }


                    } catch (JSONException e) {
                        // Reached when a field such as topicId or imgList is missing: rows added
                        // before it stay in mList, but the adapter is not refreshed and page keeps
                        // its value.
                        e.printStackTrace();
                    }

                    super.onSuccess(statusCode, headers, responseBody);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    GetFail();
                    if (hDialog != null) {
                        Dissloading();
                    }
                    // A failed request also steps page back (not below the first page), so
                    // retrying by scrolling asks for the page that failed.
                    if (page > 1) page--;
                }
            });
        } else {
            // Offline, nothing is sent, and page is stepped back the same way as after a failed
            // request.
            showToast("当前无网络连接");
            if (page > 1) page--;
        }

    }

    /**
     * Current page number, starting at 1; raised by the scroll callback and lowered again whenever
     * that page yields nothing.
     */
    int page = 1;
    private int visibleLastIndex = 1;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (adapter != null) {
            int dataItemCount = adapter.getCount() - 1;
            int lastIndex = dataItemCount + 1;
        }
    }

    /**
     * Whether more pages may be requested; cleared by an empty page and set to true again on each
     * resume.
     */
    boolean haveshuju = true;
    private int visibleItemCount; // 当前窗口可见项总数

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,    //滚动事件
                         int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // Index of the last visible cell, e.g. with firstVisibleItem 4 and 6 cells visible it is 4
        // + 6 - 1 = 9.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    private void GetLunbo() {
        // Called only from onCreate, so the board is filled at most once per activity instance;
        // offline, only a toast is shown.
        if (NetworkUtil.isOnline(mContext)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("typeId", "1141856653531200");
            map.put("accessId", "YOUR_ACCESS_ID");
            map.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
            map.put("timeCon", "1");
            AsyncHttpClient client = new AsyncHttpClient();
            String url = Constant.Guanggao + "&" + ZDevMD5Utils.PJ(map)
                    + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
            // The advertisement request gets a 5000 ms timeout, while the posts request keeps the
            // client default.
            client.setTimeout(5000);
            System.out.println("广告" + url);
            client.post(url, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    System.out.println(new String(responseBody));
                    try {
                        JSONObject jb = new JSONObject(new String(responseBody));
                        JSONArray datrr = jb.getJSONArray("data");

                        JSONArray promotion = new JSONArray();
                        // Each entry's imgUrlFull becomes a head_img object; entries without it
                        // are skipped without notice, so promotion can be shorter than data.
                        for (int i = 0; i < datrr.length(); i++) {
                            try {
                                JSONObject Obj = new JSONObject();
                                Obj.put("head_img", datrr.getJSONObject(i).getString("imgUrlFull"));
                                promotion.put(Obj);
                            } catch (Exception e) {

                            }
                        }
                        // The board view is added only when data is non-empty; if every entry
                        // lacked an image URL, initView still receives an empty array.
                        if (!(datrr.length() == 0)) {
                            llAdvertiseBoard.addView(new Advertisements(mContext, true, inflater, 3000).
                                    initView(promotion));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    super.onSuccess(statusCode, headers, responseBody);
                }

                // A failed advertisement request leaves the board empty and shows no message.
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
