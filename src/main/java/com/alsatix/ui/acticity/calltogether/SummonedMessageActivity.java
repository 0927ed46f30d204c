/*
 * Shows one call-together topic that arrives as a JSON string extra, and lets the signed-in member
 * tip it, comment on it, collect it and join it. onCreate binds the views and fills them from that
 * extra, which also sets topic_id. It then sends two signed POSTs: one asks whether the member has
 * already collected the topic, and the other fetches the join list and its count. Every later
 * action goes through ButtonClickListener. The listener reads and flips the string flags
 * isdashang, iscollect and isjoin and the counters kept in fields, and changes labels only after
 * the server's header state comes back as 0000. A single CustomerDialog is reused for both the
 * comment box and the points popup, and each showing swaps in its own content view.
 */
package com.alsatix.ui.acticity.calltogether;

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

import java.text.SimpleDateFormat;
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

/**
 * showToast, showNoNet, GetFail, getView, TimetoData, imageLoader and options are not declared in
 * this class, so they come from BaseActivity or its supertypes.
 */
public class SummonedMessageActivity extends BaseActivity {
    TextView theme, starttime, connect, money, phone, pinglun, dashang, Lianxi, collect;
    TextView name, time;
    CircleImageView head;
    ImageView img1, img2, img3, img_collect;
    /**
     * Image URLs in display-slot order: IMAGES[k] is the URL loaded into picture slot k, so the
     * position 0, 1 or 2 sent to the viewer on a tap names the picture that was tapped. It is null
     * until GetData reaches imgList, and empty when imgList is empty.
     */
    String IMAGES[];
    Intent intent;
    /**
     * Set only from the intent payload in GetData. Every request sends it, and onResume treats
     * null as meaning the payload was never parsed.
     */
    String topic_id;
    /**
     * Tip state kept as a string: "0" means not tipped and "1" means tipped. Dasahng picks the tip
     * or cancel endpoint from it and sends nothing for any other value.
     */
    String isdashang;
    /**
     * Tip count shown on the tip label. It starts at heartCount and moves by one on each accepted
     * tip or cancel, so 4 becomes 5 after a tip and goes back to 4 after cancelling.
     */
    int dasahngnum;
    //评论Dialog
    Button btn_close;
    EditText edit_connect;//评论内容
    Button btn_submit;//提交
    //评论是否成功分配积分
    TextView jifennum;//积分
    /**
     * Header msg of an accepted comment, treated as the points awarded; the value "0" suppresses
     * the points popup.
     */
    String get_jifennum;//获得积分
    /**
     * Comment count on the comment label. It is seeded from the replyList length and bumped after
     * each accepted comment instead of being fetched again.
     */
    int currentpinglun;
    /**
     * Null until IsCollect gets an answer, then "0" or "1". While it is null, a tap on collect
     * matches neither branch in onClick and does nothing.
     */
    String iscollect;//是否已经收藏
    /**
     * Row maps with the keys date, name, connect and img, handed to the adapter through setList.
     * GetData and Pinglun both append to this same list.
     */
    List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    ListViewForScrollView listView;
    SummondeMeaaageAdapter adapter;
    Context mContext;
    private SimpleDateFormat mFormatter = new SimpleDateFormat(
            "MMMM dd yyyy hh:mm aa");
    /**
     * One dialog shared by showDialog and Showdialog; each call replaces its content view, so only
     * one of the two can be on screen at a time.
     */
    private CustomerDialog dialog;//评论弹出Dialog
    TextView WantJoin, already_join;
    /**
     * Becomes "1" once the member's id shows up in the join list or a join succeeds; nothing in
     * this class sets it back to "0".
     */
    String isjoin = "0";
    /**
     * Raw data object of the join-list response. It stays empty while totalRecord is 0, and the
     * already_join tap uses that to choose between a toast and opening the list screen.
     */
    String JoinMessage = "";//参加人员集合
    /**
     * Count shown on already_join. A successful join bumps it locally, and the refetch that
     * follows overwrites it with the server total.
     */
    int join_people;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summonedmessage_layout);
        // Order matters here. Initview binds the views and reads the intent, GetData parses the
        // payload and sets topic_id, and only after that can IsCollect and GetNum build requests
        // around that id. Listeners are attached last, once every view exists.
        Initview();
        GetData();
        IsCollect();
        GetNum();
        Addlisten();
    }

    //是否已经收藏
    private void IsCollect() {
        // When offline, only a toast is shown and iscollect stays null, so the collect button
        // stays inert until a later IsCollect call.
        if (NetworkUtil.isOnline(mContext)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("accessId", "YOUR_ACCESS_ID");
            map.put("topicId", topic_id);
            map.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
            AsyncHttpClient client = new AsyncHttpClient();
            // The query carries the parameters joined by ZDevMD5Utils.PJ plus a sign value from
            // getMd5. Both are built from the same map, so the signed set and the sent set match.
            // The same pattern is repeated for every query-string request in this class.
            String url = Constant.Iscollect +
                    "&" + ZDevMD5Utils.PJ(map) +
                    "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
            // loopj runs these callbacks on the main thread when the handler is created there,
            // which is why the views are changed directly inside them.
            client.post(url, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    // called when response HTTP status is "200 OK"
                    System.out.println("是否已经收藏" + new String(binaryData));
                    try {
                        JSONObject jsonObject = new JSONObject(new String(binaryData));
                        JSONObject headobject = new JSONObject(jsonObject.getString("header"));
                        // State 0000 here means the topic is already in the member's collection.
                        // Any other state is read as not collected rather than reported as an
                        // error.
                        if (headobject.getString("state").equals("0000")) {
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
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                    GetFail();
                }
            });
        } else {
            showToast("无网络连接");
        }
    }

    private void Addlisten() {
        dashang.setOnClickListener(new ButtonClickListener());
        pinglun.setOnClickListener(new ButtonClickListener());
        img1.setOnClickListener(new ButtonClickListener());
        img2.setOnClickListener(new ButtonClickListener());
        img3.setOnClickListener(new ButtonClickListener());
        collect.setOnClickListener(new ButtonClickListener());
        WantJoin.setOnClickListener(new ButtonClickListener());
        already_join.setOnClickListener(new ButtonClickListener());
    }

    //获得参加这个活动的人数
    private void GetNum() {
        if (NetworkUtil.isOnline(mContext)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("accessId", "YOUR_ACCESS_ID");
            map.put("topicId", topic_id);
            // Requests page 1 with 999 rows per page, so the membership scan below can see the
            // whole join list in a single response when it holds fewer than a thousand entries.
            map.put("countPerPages", "999");
            map.put("pageNumbers", "1");
            AsyncHttpClient client = new AsyncHttpClient();
            String url = Constant.Join_people +
                    "&" + ZDevMD5Utils.PJ(map) +
                    "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
            client.post(url, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    // called when response HTTP status is "200 OK"
                    System.out.println("参加人数" + new String(binaryData));
                    try {
                        JSONObject jsonObject = new JSONObject(new String(binaryData));
                        JSONObject dataobject = new JSONObject(jsonObject.getString("data"));
                        // totalRecord drives the count label. The whole data object is kept only
                        // when the count is nonzero, so a later tap on already_join can pass it to
                        // AlreadyJoinActivity.
                        join_people = dataobject.getInt("totalRecord");
                        if (join_people == 0) {

                        } else {
                            JoinMessage = jsonObject.getString("data");
                        }
                        already_join.setText("已有" + join_people + "人参加");
                        JSONArray jsonArray = dataobject.getJSONArray("resultsList");
                        // Marks the member as joined when any row's regUserId equals the stored
                        // member_id. If resultsList is missing, getJSONArray throws and the label
                        // update below is skipped.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String id = object.getString("regUserId");
                            if (SharedPreferencesConfig.getStringConfig(mContext, "member_id").equals(id)) {
                                isjoin = "1";
                            }
                        }
                        // The label follows isjoin, which can already be "1" from an earlier join
                        // because the scan only ever sets it and never clears it.
                        if (isjoin.equals("0")) {
                            WantJoin.setText("我要参加");
                        } else {
                            WantJoin.setText("已参加");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                    GetFail();
                }
            });
        } else {
            showToast("无网络连接");
        }
    }

    private void Initview() {
        // mContext has to be set first, because the dialog constructor and every later request
        // read it.
        mContext = this;
        setTitle("召集令");
        listView = (ListViewForScrollView) findViewById(R.id.list);
        // The intent field starts as the launching intent, whose "message" extra GetData parses.
        // The image click handlers later assign their own intents to this same field.
        intent = getIntent();
        System.out.println("召集令嫌弃" + intent.getStringExtra("message"));
        head = (CircleImageView) getView(R.id.img);
        name = (TextView) getView(R.id.name);
        theme = (TextView) getView(R.id.theme);
        time = (TextView) getView(R.id.date);
        phone = (TextView) getView(R.id.phone);
        money = (TextView) getView(R.id.money);
        starttime = (TextView) getView(R.id.starttime);
        connect = (TextView) getView(R.id.connect);
        img1 = (ImageView) getView(R.id.pic1);
        img2 = (ImageView) getView(R.id.pic2);
        img3 = (ImageView) getView(R.id.pic3);
        dashang = (TextView) getView(R.id.dasahng);
        pinglun = (TextView) getView(R.id.pinglun);
        Lianxi = (TextView) getView(R.id.lianxi);
        // The dialog is built once here and then reused; showDialog and Showdialog only swap its
        // content view.
        dialog = new CustomerDialog(mContext);
        collect = (TextView) getView(R.id.collect);//收藏
        img_collect = (ImageView) getView(R.id.img_collect);
        dialog = new CustomerDialog(mContext);
        WantJoin = (TextView) getView(R.id.wantjoin);
        already_join = (TextView) getView(R.id.already_join);
    }

    private void showDialog() {
        // Inflates a fresh comment layout on every call and rebinds edit_connect and btn_submit to
        // it, so Pinglun reads the text field of the most recently opened dialog.
        View viewDialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_pinglun, null);
        dialog.setDialogView(viewDialog);
        // Pinned to the bottom at full width with wrapped height, and allowed to cancel on an
        // outside touch, unlike the centered points popup.
        dialog.setDialogPostion(Gravity.BOTTOM, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setDialgCancelOutSide(true);
        dialog.show();
        btn_submit = (Button) viewDialog.findViewById(R.id.btn_submit);
        edit_connect = (EditText) viewDialog.findViewById(R.id.edit);
        btn_submit.setOnClickListener(new ButtonClickListener());

    }

    private void GetData() {
        // The payload is parsed only when online. Offline, the views keep their layout defaults
        // and topic_id stays null, which is the condition onResume checks before trying again.
        if (NetworkUtil.isOnline(mContext)) {
            try {
                // A JSONException on any unguarded field (content, starttimeStamp, nickName,
                // topicId, isHeart, heartCount, imgList) jumps to the outer catch and leaves every
                // later field unset.
                JSONObject object = new JSONObject(intent.getStringExtra("message"));
                try {
                    // A missing photoFull or a failed image load is swallowed, so the rest of the
                    // header still fills.
                    imageLoader.displayImage(object.getString("photoFull"), head, options);
                } catch (Exception e) {

                }
                theme.setText(object.getString("content"));
                time.setText(TimetoData(object.getString("starttimeStamp")) + "发起");
                name.setText(object.getString("nickName"));
                Lianxi.setText(object.getString("nickName") + "");
                topic_id = object.getString("topicId");
                isdashang = object.getString("isHeart");
                dasahngnum = object.getInt("heartCount");
                // Both known isHeart values give the same label text. Any other value leaves the
                // label at its layout text while isdashang still stores it.
                if (isdashang.equals("0")) {
                    dashang.setText("打赏(" + object.getString("heartCount") + ")");
                } else if (isdashang.equals("1")) {
                    dashang.setText("打赏(" + object.getString("heartCount") + ")");
                }
                try {
                    // jsonRemark is itself a JSON string, parsed in its own try. A missing or
                    // malformed remark leaves connect, money, phone and starttime empty while the
                    // other fields still fill.
                    JSONObject object1 = new JSONObject(object.getString("jsonRemark"));
                    connect.setText(object1.getString("connect"));
                    money.setText(object1.getString("money") + "");
                    phone.setText(object1.getString("phone"));
                    starttime.setText(object1.getString("time") + "开始");
                } catch (Exception e) {
                }
                try {
                    // Comments are parsed in their own try block. If replyList is absent, adapter
                    // stays null and Pinglun creates it on the first accepted comment.
                    JSONArray array = object.getJSONArray("replyList");
                    pinglun.setText("评论(" + array.length() + ")");
                    currentpinglun = array.length();
                    for (int i = 0; i < array.length(); i++) {
                        Map<String, Object> a = new HashMap<String, Object>();
                        // Each row keeps the raw replyTimeStamp string and gets img only when
                        // photoFull is present, so the adapter has to cope with rows that lack an
                        // img key.
                        String name = array.getJSONObject(i).getString("nickName");
                        String date = array.getJSONObject(i).getString("replyTimeStamp");
                        String connct = array.getJSONObject(i).getString("replyContent");
                        a.put("date", date);
                        a.put("name", name);
                        a.put("connect", connct);
                        try {
                            a.put("img", array.getJSONObject(i).getString("photoFull"));
                        } catch (Exception e) {

                        }
                        mList.add(a);
                    }
                    adapter = new SummondeMeaaageAdapter(mContext);
                    adapter.setList(mList);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {

                }


                // imgList is outside the inner tries, so when it is absent GetData ends through
                // the outer catch after all the fields above have been set.
                JSONArray array = object.getJSONArray("imgList");
                IMAGES = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    // The branch is chosen by the array length, not by i. Only lengths 1, 2 and 3
                    // make slots visible; with a length of 0 no slot is shown and IMAGES is empty.
                    if (array.length() == 1) {
                        img1.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(array.getJSONObject(0).getString("imgUrlFull"), img1, options);
                        IMAGES[0] = array.getJSONObject(0).getString("imgUrlFull");
                    }
                    if (array.length() == 2) {
                        img1.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(array.getJSONObject(0).getString("imgUrlFull"), img1, options);
                        IMAGES[0] = array.getJSONObject(0).getString("imgUrlFull");
                        img2.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(array.getJSONObject(1).getString("imgUrlFull"), img2, options);
                        IMAGES[1] = array.getJSONObject(1).getString("imgUrlFull");

                    }
                    // With three images, slot 0 shows entry 1, slot 1 shows entry 2 and slot 2
                    // shows entry 0. IMAGES is filled in that same slot order, so a tap still
                    // opens the picture it was on.
                    if (array.length() == 3) {
                        img1.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(array.getJSONObject(1).getString("imgUrlFull"), img1, options);
                        IMAGES[0] = array.getJSONObject(1).getString("imgUrlFull");
                        img2.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(array.getJSONObject(2).getString("imgUrlFull"), img2, options);
                        IMAGES[1] = array.getJSONObject(2).getString("imgUrlFull");
                        img3.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(array.getJSONObject(0).getString("imgUrlFull"), img3, options);
                        IMAGES[2] = array.getJSONObject(0).getString("imgUrlFull");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    //评论
    private void Pinglun() {
        if (NetworkUtil.isOnline(mContext)) {
            // The sign is computed over a LinkedHashMap that holds the same four values as the
            // form body, in the insertion order accessId, topicId, replyContent, regUserId. The
            // sign itself goes only into the body, not into the signed map.
            LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
            linkedHashMap.put("accessId", "YOUR_ACCESS_ID");
            linkedHashMap.put("topicId", topic_id);
            linkedHashMap.put("replyContent", edit_connect.getText().toString());
            linkedHashMap.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
            String url = Constant.Linlipinglun;
            AsyncHttpClient client = new AsyncHttpClient();
            // Unlike the other requests, this one sends its parameters as a POST form body instead
            // of appending them to the URL.
            RequestParams params = new RequestParams();
            params.put("accessId", "YOUR_ACCESS_ID");
            params.put("topicId", topic_id);
            params.put("replyContent", edit_connect.getText().toString());
            params.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
            params.put("sign", ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", linkedHashMap));
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] binaryData) {
                    try {
                        JSONObject object = new JSONObject(new String(binaryData));
                        JSONObject headobject = new JSONObject(object.getString("header"));
                        // A state other than 0000 shows the server msg and returns before the
                        // counter or list is touched, so a rejected comment leaves no local row.
                        if (!headobject.getString("state").equals("0000")) {
                            showToast(headobject.getString("msg"));
                            return;
                        }
                        // On success, the header msg carries the points awarded, and any value
                        // other than "0" opens the points popup before the local row is added.
                        get_jifennum = headobject.getString("msg");
                        System.out.println("获得的积分" + get_jifennum);
                        if (!get_jifennum.equals("0")) {
                            Showdialog();
                        }
                        if (get_jifennum.equals("0")) {

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Echoes the new comment locally without fetching again, using the stored user
                    // name and avatar and the current time in whole seconds; for example, 12345678
                    // ms gives "12345".
                    currentpinglun++;
                    System.out.println(new String(binaryData));
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("date", new Date().getTime() / 1000 + "");
                    map.put("name", SharedPreferencesConfig.getStringConfig(mContext, "user_name"));
                    map.put("connect", edit_connect.getText().toString());
                    map.put("img", SharedPreferencesConfig.getStringConfig(mContext, "user_head"));
                    mList.add(map);
                    // Needed when GetData never created the adapter because replyList was absent
                    // from the payload.
                    if (adapter == null) {
                        adapter = new SummondeMeaaageAdapter(mContext);
                        listView.setAdapter(adapter);
                    }
                    adapter.setList(mList);
                    adapter.notifyDataSetChanged();
                    pinglun.setText("评论(" + currentpinglun + ")");
                    // The parent onSuccess is called only on the accepted path; a rejected state
                    // or a parse error returns before reaching it.
                    super.onSuccess(i, headers, binaryData);
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] binaryData, Throwable throwable) {
                    GetFail();
                }
            });
        } else {
            showNoNet();
        }
    }

    @Override
    protected void onResume() {
        try {
            // topic_id is null only when GetData did not get as far as topicId, for example when
            // offline at onCreate. Because onResume also runs right after onCreate, this retry
            // happens at once in that case and then on each later resume. The retry starts from a
            // new empty list.
            if (topic_id == null) {
                mList = new ArrayList<Map<String, Object>>();
                GetData();
            }
        } catch (Exception e) {

        }
        super.onResume();
    }

    private void Showdialog() {
        // Reuses the shared dialog as a centered popup that is set not to cancel on an outside
        // touch. Its close button is wired to ButtonClickListener, which dismisses it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.pinglun_dialog, null);
        dialog.setDialogView(view);
        dialog.setDialogPostion(Gravity.CENTER, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setDialgCancelOutSide(false);
        dialog.show();
        jifennum = (TextView) view.findViewById(R.id.num);
        btn_close = (Button) view.findViewById(R.id.close);
        // Shows the points from the comment reply, which Pinglun stores in get_jifennum before
        // calling this method.
        jifennum.setText(get_jifennum);
        btn_close.setOnClickListener(new ButtonClickListener());
    }

    private void DelCollect() {
        String url = "";
        if (NetworkUtil.isOnline(mContext)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("accessId", "YOUR_ACCESS_ID");
            map.put("topicId", topic_id);
            map.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
            System.out.println(map.toString());
            try {
                // Same query-and-sign pattern as the collect request, but aimed at the cancel
                // endpoint.
                url = Constant.CannelCollect +
                        "&" + ZDevMD5Utils.PJ(map) +
                        "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);

            } catch (Exception e) {

            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, new AsyncHttpResponseHandler() {


                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    // called when response HTTP status is "200 OK"
                    System.out.println(new String(binaryData));
                    try {
                        JSONObject jsonObject = new JSONObject(new String(binaryData));
                        JSONObject headobject = new JSONObject(jsonObject.getString("header"));
                        // State 0000 flips iscollect to "0", so the next tap on collect calls
                        // Collect instead of DelCollect.
                        if (headobject.getString("state").equals("0000")) {
                            showToast("取消收藏");
                            img_collect.setImageResource(R.drawable.uncomment);
                            iscollect = "0";
                        } else {
                            showToast(headobject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                    GetFail();
                }
            });
        } else {
            showNoNet();
        }
    }

    /**
     * One listener class serves every clickable view, including the buttons inside the dialogs.
     * Each view gets its own instance, and onClick dispatches on the view id through independent
     * if blocks, so only the block for the tapped id runs.
     */
    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dasahng) {
                Dasahng();
            }
            if (v.getId() == R.id.pinglun) {
                // The keyboard toggle is scheduled 300 ms ahead on a Timer thread, while
                // showDialog runs immediately. By the time the task runs, showDialog has assigned
                // edit_connect, which is still null on the very first tap.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) edit_connect.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }, 300);
                showDialog();
            }
            if (v.getId() == R.id.btn_submit) {
                // Pinglun reads the text and builds the request synchronously, so it captures the
                // input before the dialog is dismissed on the next line.
                Pinglun();
                dialog.dismiss();
            }
            if (v.getId() == R.id.pic1) {
                // All three image taps send the full IMAGES array and the slot index as a string
                // under "posite"; the viewer is expected to open at that index.
                intent = new Intent(mContext, ImagePageShowActivity.class);
                intent.putExtra(Constant.IMAGES, IMAGES);
                intent.putExtra("posite", "0");
                startActivity(intent);
            }
            if (v.getId() == R.id.pic2) {
                intent = new Intent(mContext, ImagePageShowActivity.class);
                intent.putExtra(Constant.IMAGES, IMAGES);
                intent.putExtra("posite", "1");
                startActivity(intent);
            }
            if (v.getId() == R.id.pic3) {
                intent = new Intent(mContext, ImagePageShowActivity.class);
                intent.putExtra(Constant.IMAGES, IMAGES);
                intent.putExtra("posite", "2");
                startActivity(intent);
            }
            if (v.getId() == R.id.collect) {
                // Toggles on iscollect: "0" collects and "1" removes, while null means the status
                // is not known yet and does nothing.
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
            if (v.getId() == R.id.wantjoin) {
                // A join request goes out only while isjoin is "0"; once it is "1", taps only show
                // a toast.
                if (isjoin.equals("0")) {
                    JounCalltogether();
                } else {
                    showToast("您已参加");
                }
            }
            if (v.getId() == R.id.already_join) {
                // JoinMessage is empty until GetNum has seen a nonzero totalRecord, so an empty
                // value means there is no join list to show.
                if (JoinMessage.equals("")) {
                    showToast("当前无人参加该活动");
                } else {
                    Intent intent = new Intent(mContext, AlreadyJoinActivity.class);
                    intent.putExtra("message", JoinMessage);
                    startActivity(intent);
                }
            }
        }

        //参加召集令
        private void JounCalltogether() {
            String url = "";
            if (NetworkUtil.isOnline(mContext)) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("accessId", "YOUR_ACCESS_ID");
                map.put("topicId", topic_id);
                map.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
                System.out.println(map.toString());
                try {
                    // Signs and sends accessId, topicId and regUserId, the same map shape used by
                    // Collect and DelCollect.
                    url = Constant.JoinCallTOGETHER +
                            "&" + ZDevMD5Utils.PJ(map) +
                            "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
                    System.out.println("参加早急了" + url);
                } catch (Exception e) {

                }
                AsyncHttpClient client = new AsyncHttpClient();
                client.post(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                        // called when response HTTP status is "200 OK"
                        System.out.println(new String(binaryData));
                        try {
                            JSONObject jsonObject = new JSONObject(new String(binaryData));
                            JSONObject headobject = new JSONObject(jsonObject.getString("header"));
                            if (headobject.getString("state").equals("0000")) {
                                showToast(headobject.getString("msg"));
                                WantJoin.setText("已参加");
                                isjoin = "1";
                                // The count is bumped locally for immediate feedback. GetNum then
                                // fetches again, overwrites it with the server's totalRecord, and
                                // rescans membership.
                                join_people++;
                                already_join.setText("已有" + join_people + "人参加");
                                GetNum();
                            } else {
                                showToast(headobject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                        // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                        GetFail();
                    }
                });
            } else {
                showNoNet();
            }
        }

        //收藏
        private void Collect() {
            String url = "";
            if (NetworkUtil.isOnline(mContext)) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("accessId", "YOUR_ACCESS_ID");
                map.put("topicId", topic_id);
                map.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
                System.out.println(map.toString());
                try {
                    // Builds the request the same way as DelCollect, against the collect endpoint.
                    url = Constant.Collect +
                            "&" + ZDevMD5Utils.PJ(map) +
                            "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);

                } catch (Exception e) {

                }
                AsyncHttpClient client = new AsyncHttpClient();
                client.post(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                        // called when response HTTP status is "200 OK"
                        System.out.println(new String(binaryData));
                        try {
                            JSONObject jsonObject = new JSONObject(new String(binaryData));
                            JSONObject headobject = new JSONObject(jsonObject.getString("header"));
                            // State 0000 flips iscollect to "1", so the next tap calls DelCollect.
                            if (headobject.getString("state").equals("0000")) {
                                showToast("收藏成功");
                                img_collect.setImageResource(R.drawable.comment);
                                iscollect = "1";
                            } else {
                                showToast(headobject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                        // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                        GetFail();
                    }
                });
            } else {
                showNoNet();
            }
        }

        //打赏
        private void Dasahng() {
            if (NetworkUtil.isOnline(mContext)) {
                // isdashang picks the tip endpoint for "0" and the cancel endpoint for "1". Both
                // send the same signed accessId, topicId and userId map, and any other value sends
                // nothing, even when online.
                if ("0".equals(isdashang)) {
                    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

                    map.put("accessId", "YOUR_ACCESS_ID");
                    map.put("topicId", topic_id);
                    map.put("userId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
                    String url = Constant.LinliDashang +
                            "&" + ZDevMD5Utils.PJ(map) +
                            "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
                    AsyncHttpClient http = new AsyncHttpClient();
                    http.post(url, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] binaryData) {
                            System.out.println(new String(binaryData));
                            try {
                                JSONObject jsonObject = new JSONObject(new String(binaryData));
                                JSONObject object = new JSONObject(jsonObject.getString("header"));
                                if (object.getString("state").equals("0000")) {
                                    showToast("打赏成功");
                                    // The flag and counter change only on state 0000, so they stay
                                    // in step with each other: heartCount 4 with isHeart "0"
                                    // becomes 5 with "1".
                                    isdashang = "1";
                                    dasahngnum++;
                                    dashang.setText("打赏(" + dasahngnum + ")");
                                } else {
                                    showToast(object.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            super.onSuccess(i, headers, binaryData);
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] binaryData, Throwable throwable) {
                            GetFail();
                        }
                    });
                } else if ("1".equals(isdashang)) {
                    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

                    map.put("accessId", "YOUR_ACCESS_ID");
                    map.put("topicId", topic_id);
                    map.put("userId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
                    String url = Constant.LinliCanDashang +
                            "&" + ZDevMD5Utils.PJ(map) +
                            "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
                    AsyncHttpClient http = new AsyncHttpClient();
                    http.post(url, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] binaryData) {
                            System.out.println(new String(binaryData));
                            try {
                                JSONObject jsonObject = new JSONObject(new String(binaryData));
                                JSONObject object = new JSONObject(jsonObject.getString("header"));
                                if (object.getString("state").equals("0000")) {
                                    showToast("取消打赏");
                                    // The reverse of a tip: "1" goes back to "0" and the count
                                    // drops by one, so 5 returns to 4.
                                    isdashang = "0";
                                    dasahngnum--;
                                    dashang.setText("打赏(" + dasahngnum + ")");
                                } else {
                                    showToast(object.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            super.onSuccess(i, headers, binaryData);
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] binaryData, Throwable throwable) {
                            GetFail();
                        }
                    });
                }

            } else {
                showNoNet();
            }
        }
    }
}
