/*
 * Shows a paged grid of posts fetched from a signed HTTP endpoint, with an advertisement banner
 * above it that is requested once when the screen is created. onCreate binds the views and
 * attaches the scroll auto-loader, then starts the banner request and wires the click handlers.
 * onResume resets the list and page and requests page 1. Each successful response appends rows to
 * mList and refreshes one shared HelpAdapter. The scroll callback and the response handlers share
 * page and haveshuju: page is raised before a scroll load and stepped back when that load fails,
 * and haveshuju decides whether scrolling requests more.
 */
package com.alsatix.ui.acticity.suggest;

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
 * 投诉建议
 */
public class SuggestActivity extends BaseActivity {
    Context mContext;
    TextView fabu;
    GridView listView;
    HelpAdapter adapter;
    /**
     * One map per post, accumulated across pages in arrival order; the keys written in GetData are
     * the ones HelpAdapter and the click handler read.
     */
    List<Map<String, Object>> mList;
    private LayoutInflater inflater;
    private LinearLayout llAdvertiseBoard;
    /**
     * 1-based page sent as pageNumbers; the decrements in GetData never take it below 1.
     */
    int page = 1;
    /**
     * Stays false until a page returns rows, and turns false again after an empty page, so the
     * next scroll only shows a toast.
     */
    boolean haveshuju = false;
    String name, data, img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.suggest_layout);
        RequestManager.init(this);
        inflater = LayoutInflater.from(this);
        // Initview must run first: GetLunbo reads mContext and Addlisten reads fabu and listView,
        // and both are null until Initview sets them.
        Initview();
        GetLunbo();
        Addlisten();
    }

    private void Addlisten() {
        fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(mContext, PublishTwoActivity.class);
                intent.putExtra("publish", "投诉建议");
                startActivity(intent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(mContext, SuggestMessageActivity.class);
                // The row is read from the grid, which still shows the old rows while a resume
                // reloads mList.
                Map<String, Object> row = (Map<String, Object>) arg0.getItemAtPosition(arg2);
                // "message" holds the post's whole JSONObject, so the concatenation passes its
                // JSON text; "data" carries the starttimeStamp string stored under "date".
                intent.putExtra("message", "" + row.get("message"));
                intent.putExtra("data", "" + row.get("date"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // mList is replaced on every resume, so the list is rebuilt from page 1.
        mList = new ArrayList<>();
        // Until the first response calls setList with this new list, the adapter keeps showing the
        // previous rows.
        page = 1;
        GetData();
        super.onResume();
    }

    private void Initview() {
        mContext = this;
        setTitle("投诉建议");
        llAdvertiseBoard = (LinearLayout) findViewById(R.id.llAdvertiseBoard);
        fabu = (TextView) findViewById(R.id.fabu);
        fabu.setVisibility(View.VISIBLE);
        listView = (GridView) findViewById(R.id.list);
        GridetviewCannelbg(listView);
        AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {
            @Override
            public void execute(String s) {
                // 请求数据
                if (haveshuju) {
                    // If this load fails, the handlers step page back, so the next scroll asks for
                    // the same page again; for example, a failed page 2 resets page to 1, and the
                    // following scroll requests page 2 again.
                    page++;
                    GetData();
                } else {
                    showToast("没有数据了");
                }
            }
        };
        AutoLoadListener listener = new AutoLoadListener(callBack);
        listView.setOnScrollListener(listener);
    }

    private void GetData() {
        if (NetworkUtil.isOnline(mContext)) {
            // Ten rows per page; pageNumbers is the current page as text, for example "2" after
            // one scroll load.
            Map<String, String> par = new HashMap<>();
            par.put("accessId", Constant.AccessId);
            par.put("countPerPages", "10"); //每页条数
            par.put("pageNumbers", page + ""); //页数
            par.put("typeId", "4");
            par.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
            par.put("sort", "starttime-desc");
            par.put("stateId", "0");
            par.put("userId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));

            AsyncHttpClient client = new AsyncHttpClient();
            // The sign is computed from par, so any parameter must be put into par before this
            // line or it goes out unsigned.
            String params = Constant.Publish_Thrid + "&" + ZDevMD5Utils.PJ(par) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", par);
            System.out.println("帮帮忙地址" + params);

            // The callbacks run after GetData returns and change mList, page and haveshuju from
            // there.
            client.post(params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    System.out.println("帮帮忙" + new String(responseBody));
                    try {
                        // The response carries "header" and "data" as separate values; each is
                        // read as text and parsed again.
                        JSONObject j1 = new JSONObject(new String(responseBody));
                        String header = j1.getString("header");

                        JSONObject j2 = new JSONObject(header);
                        String state = j2.getString("state");
                        // Only state "0000" yields rows; any other state shows a toast and is
                        // treated as a failed page below.
                        if (state.equals("0000")) {
                            JSONObject j3 = new JSONObject(j1.getString("data"));
                            JSONArray userlist = j3.getJSONArray("resultsList");
                            // more pages are only requested while the last page returned rows
                            haveshuju = userlist.length() != 0;
                            for (int i = 0; i < userlist.length(); i++) {
                                Map<String, Object> maps = new HashMap<>();
                                maps.put("name", userlist.getJSONObject(i).getString("nickName"));
                                maps.put("connect", userlist.getJSONObject(i).getString("content"));
                                maps.put("date", userlist.getJSONObject(i).getString("starttimeStamp"));//时间
                                maps.put("dasahng", userlist.getJSONObject(i).getString("heartCount"));
                                maps.put("collection", userlist.getJSONObject(i).getString("isHeart"));
                                // The JSONObject itself is stored, not a copy of its text, and the
                                // click handler turns it into a string.
                                maps.put("message", userlist.getJSONObject(i));
                                maps.put("pinglun", userlist.getJSONObject(i).getString("replyCount"));
                                // A post without imgList throws here, which ends the row loop for
                                // the whole page (see the catch below).
                                JSONArray imglist = ((JSONObject) userlist.opt(i)).getJSONArray("imgList");
                                for (int j = 0; j < imglist.length(); j++) {
                                    try {
                                        // Image choice: one or two images use index 0 and three
                                        // use index 1, so with three images the middle one is
                                        // shown. With no images or more than three, the map has no
                                        // "img" key. Each pass of the loop writes the same value,
                                        // and a URL that cannot be read is skipped silently.
                                        if (imglist.length() == 1 || imglist.length() == 2) {
                                            maps.put("img", imglist.getJSONObject(0).getString("imgUrlFull"));
                                        }
                                        if (imglist.length() == 3) {
                                            maps.put("img", imglist.getJSONObject(1).getString("imgUrlFull"));
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                mList.add(maps);
                            }
                            // The adapter is set once and refreshed over the full mList after every
                            // successful page, so rows from earlier pages stay in the view and the
                            // grid keeps its scroll position.
                            if (adapter == null) {
                                adapter = new HelpAdapter(mContext);
                                listView.setAdapter(adapter);
                            }
                            adapter.setList(mList);
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast("没有数据！");
                            // A non-"0000" state counts as a failed page, and page is stepped back
                            // so the next scroll retries it (the first page made no step).
                            if (page > 1) page = page - 1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, headers, responseBody);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    GetFail();
                    // page is stepped back here for the same reason as on a bad state, never below
                    // the first page.
                    if (page > 1) page = page - 1;
                }
            });
        } else {
            showToast("当前无网络连接");
            // Offline counts as a failed page too, so a scroll with no network retries the same
            // page later; on page 1 the value stays 1.
            if (page > 1) page = page - 1;
        }
    }

    //获取广告链接
    private void GetLunbo() {
        if (NetworkUtil.isOnline(mContext)) {
            Map<String, String> par = new HashMap<>();
            // The banner request uses its own fixed typeId and accessId instead of
            // Constant.AccessId, and it is sent only from onCreate, so it runs once per activity
            // instance.
            par.put("typeId", "1142357056821000");
            par.put("accessId", "YOUR_ACCESS_ID");
            par.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));
            par.put("timeCon", "1");
            AsyncHttpClient client = new AsyncHttpClient();
            String params = Constant.Guanggao + "&" + ZDevMD5Utils.PJ(par) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", par);
            // A five-second timeout (5000 ms) applies to this client only; the list client keeps
            // its default.
            client.setTimeout(5000);
            System.out.println("广告" + params);
            client.post(params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    System.out.println(new String(responseBody));
                    try {
                        JSONObject j2 = new JSONObject(new String(responseBody));
                        JSONArray rooms = j2.getJSONArray("data");
                        JSONArray hh = new JSONArray();
                        // Each image URL is wrapped as {"head_img": url}, the shape handed to
                        // Advertisements.initView; an entry whose imgUrlFull cannot be read is
                        // left out.
                        for (int j = 0; j < rooms.length(); j++) {
                            JSONObject head_img = null;
                            try {
                                head_img = new JSONObject();
                                head_img.put("head_img", rooms.getJSONObject(j).getString("imgUrlFull"));
                                hh.put(head_img);
                            } catch (Exception e) {
                            }
                        }

                        // The banner view is added only when "data" had entries, even if every
                        // entry was skipped above; in that case initView receives an empty array.
                        if (rooms.length() != 0) {
                            llAdvertiseBoard.addView(new Advertisements(mContext, true, inflater, 3000).initView(hh));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, headers, responseBody);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } else {
            // When offline, the message goes through ToastManager directly rather than through
            // showToast, which the list code uses.
            ToastManager.getInstance(mContext).showToast("无网络连接");
        }
    }
}
