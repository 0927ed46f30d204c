/*
 * Shows one complaint-or-suggestion topic, passed in as a JSON string in the "message" intent
 * extra, with its author, images and replies. It also lets the signed-in member give or withdraw a
 * heart, collect or uncollect the topic, and post a reply. onCreate binds the views, fills them
 * from the extra (which sets topic_id), asks the server whether the topic is collected, then
 * attaches the click handlers. Every request carries accessId, topicId and the member_id
 * preference, with a sign value from getMd5, and treats a header state of "0000" as success.
 * Response handlers update the shared fields iscollect, isdashang, dasahngnum, currentpinglun and
 * mList, and the next click reads them to choose the opposite request.
 */
package com.alsatix.ui.acticity.suggest;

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
 * Calls getView, showToast, showNoNet, GetFail, TimetoData, ListviewCannelbg, imageLoader and
 * options, none of which are declared in this class, so they must come from BaseActivity.
 */
public class SuggestMessageActivity extends BaseActivity {
    Context mContext;
    ListView listView;
    Intent intent;
    CircleImageView head;
    /**
     * jifennum belongs to the points popup and is rebound each time Showdialog inflates it. The
     * other labels are bound once in InItview.
     */
    TextView name, time, connect, dashang, pinglun, collect, jifennum;
    /**
     * Both buttons live in dialog layouts, so they are looked up each time their dialog is
     * inflated rather than in InItview.
     */
    Button btn_close, btn_submit;
    ImageView img1, img2, img3, img_collect;
    private CustomerDialog dialog;
    EditText edit_connect;
    /**
     * iscollect and isdashang hold "0" or "1" and pick the next request. topic_id comes from the
     * message extra and goes out with every request. get_jifennum keeps the header msg of the last
     * successful reply so the points popup can show it.
     */
    String iscollect, isdashang, topic_id, get_jifennum;
    /**
     * dasahngnum is the heart count on the dashang label and moves by one per successful give or
     * withdraw. currentpinglun counts replies for the pinglun label.
     */
    int dasahngnum, currentpinglun;
    SummondeMeaaageAdapter adapter;
    /**
     * Reply rows shared with the adapter. Each row is a map with the keys date, name, connect and,
     * when present, img. GetData fills it from replyList and Pinglun appends to it.
     */
    List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    /**
     * Image URLs kept in the same order as img1 to img3, so the position passed to the image
     * viewer indexes the URL of the tapped view. It stays null when imgList is empty.
     */
    String[] IMAGES;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggestmessage_layout);
        // InItview must run first because it sets mContext, intent and the views that GetData
        // uses. GetData sets topic_id, which IsCollect then sends, so their order matters as well.
        InItview();
        GetData();
        IsCollect();
        Addlisten();
    }

    /**
     * Asks the server whether this member has collected the topic, then sets iscollect and the
     * star icon. A "0000" state means collected ("1"), and any other state means not collected
     * ("0"). Offline, it only shows a toast, so iscollect stays null and the collect button stays
     * inert for the life of the screen.
     */
    private void IsCollect() {
        if (NetworkUtil.isOnline(mContext)) {
            Map<String, String> IsCollect = new HashMap<>();
            IsCollect.put("accessId", "YOUR_ACCESS_ID");
            IsCollect.put("topicId", topic_id);
            IsCollect.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
            AsyncHttpClient client = new AsyncHttpClient();
            // query string plus a signature over the same parameters
            String url = Constant.Iscollect + "&" + ZDevMD5Utils.PJ(IsCollect) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", IsCollect);
            client.post(url, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    System.out.println("是否已经收藏" + new String(responseBody));
                    try {
                        JSONObject total = new JSONObject(new String(responseBody));
                        JSONObject head = new JSONObject(total.getString("header"));
                        String state = head.getString("state");
                        if (state.equals("0000")) {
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
                    // GetFail is shared by the failure path of every request here. A failure
                    // leaves iscollect unset, just as the offline case does.
                    GetFail();
                }

            });

        } else {
            showToast("无网络连接");
        }
    }

    /**
     * Sends the collect request. On "0000" it sets iscollect to "1" and shows the same icon
     * IsCollect uses for a collected topic, so the next click calls DelCollect. Any other state
     * shows the server's msg and leaves iscollect at "0".
     */
    private void Collect() {
        String url = "";
        if (NetworkUtil.isOnline(mContext)) {
            Map<String, String> Collect = new HashMap<>();
            Collect.put("accessId", "YOUR_ACCESS_ID");
            Collect.put("topicId", topic_id);
            Collect.put("regUserId",
                    SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
            System.out.println(Collect.toString());

            try {

                url = Constant.Collect + "&" + ZDevMD5Utils.PJ(Collect) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", Collect);

            } catch (Exception e) {

            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    System.out.println(new String(responseBody));

                    try {
                        JSONObject total = new JSONObject(new String(
                                responseBody));
                        JSONObject head = new JSONObject(total
                                .getString("header"));
                        String state = head.getString("state");
                        if (state.equals("0000")) {
                            showToast("收藏成功");
                            img_collect.setImageResource(R.drawable.comment);
                            iscollect = "1";

                        } else {
                            showToast(head.getString("msg"));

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
     * Each view gets its own ButtonClickListener, which keeps no state, so a single onClick switch
     * on the view id routes all clicks. btn_submit and btn_close get their listeners when their
     * dialogs are built.
     */
    private void Addlisten() {
        dashang.setOnClickListener(new ButtonClickListener());
        pinglun.setOnClickListener(new ButtonClickListener());
        img1.setOnClickListener(new ButtonClickListener());
        img2.setOnClickListener(new ButtonClickListener());
        img3.setOnClickListener(new ButtonClickListener());
        collect.setOnClickListener(new ButtonClickListener());
    }

    /**
     * Binds the header views and creates the CustomerDialog that both the reply input and the
     * points popup reuse. The time label first shows the "data" extra, and GetData later
     * overwrites it with the formatted start time.
     */
    private void InItview() {
        mContext = this;
        setTitle("投诉建议");
        listView = (ListView) findViewById(R.id.list);
        ListviewCannelbg(listView);
        intent = getIntent();
        head = (CircleImageView) getView(R.id.head);
        name = (TextView) getView(R.id.name);
        time = (TextView) getView(R.id.time);
        img1 = (ImageView) getView(R.id.img1);
        img2 = (ImageView) getView(R.id.img2);
        img3 = (ImageView) getView(R.id.img3);
        dialog = new CustomerDialog(mContext);
        connect = (TextView) getView(R.id.connect);
        dashang = (TextView) getView(R.id.dasahng);
        pinglun = (TextView) getView(R.id.pinglun);
        collect = (TextView) getView(R.id.collect);
        img_collect = (ImageView) getView(R.id.img_collect);
        dialog = new CustomerDialog(mContext);
        time.setText(intent.getStringExtra("data"));

    }


    /**
     * Parses the "message" extra and fills in the header, the heart label, the replies and the
     * images. The outer try stops the fill at the first missing required field among nickName,
     * starttimeStamp, isHeart, heartCount and imgList. The nested tries let a missing photoFull or
     * a failing reply block skip only their own part. It runs only when online; otherwise
     * showNoNet is called and topic_id stays null.
     */
    private void GetData() {
        if (NetworkUtil.isOnline(mContext)) {
            try {
                System.out.println("投诉建议" + intent.getStringExtra("message"));
                JSONObject object = new JSONObject(intent.getStringExtra("message"));
                try {

                    // A missing photoFull only skips loading the avatar; the rest of the header
                    // still fills.
                    imageLoader.displayImage(object.getString("photoFull"), head, options);
                } catch (Exception e) {

                }
                name.setText(object.getString("nickName"));
                time.setText(TimetoData(object.getString("starttimeStamp")) + "发起");

                // isHeart is kept as a string for the "0"/"1" checks in Dasahng. heartCount is
                // read as an int for the counter and as a string for the first label, so a count
                // of 5 shows as "(5)" either way.
                isdashang = object.getString("isHeart");
                dasahngnum = object.getInt("heartCount");
                if (isdashang.equals("0")) {
                    dashang.setText("打赏" + "(" + object.getString("heartCount") + ")");
                } else if (isdashang.equals("1")) {
                    dashang.setText("打赏" + "(" + object.getString("heartCount") + ")");
                }

                // Failures in this block, such as a missing replyList, are swallowed. The adapter
                // is then not created here (Pinglun creates it), and the image section below still
                // runs.
                try {
                    // topic_id is set before replyList is read, so a topic whose replyList is
                    // missing still gets an id for the later requests.
                    topic_id = object.getString("topicId");
                    connect.setText(object.getString("content"));
                    // The label and currentpinglun both start from the replyList length. For
                    // example, three replies show "评论(3)", and the next successful reply makes it
                    // 4.
                    JSONArray pinglungarray = object.getJSONArray("replyList");
                    pinglun.setText("评论(" + pinglungarray.length() + ")");
                    currentpinglun = (pinglungarray.length());
                    for (int j = 0; j < pinglungarray.length(); j++) {
                        Map<String, Object> data = new HashMap<String, Object>();
                        String name = pinglungarray.getJSONObject(j).getString("nickName");
                        String starttime = pinglungarray.getJSONObject(j).getString("replyTimeStamp");
                        String content = pinglungarray.getJSONObject(j).getString("replyContent");
                        // Rows use the same keys that Pinglun writes, so the adapter handles
                        // server replies and local ones alike. date holds the raw replyTimeStamp
                        // string.
                        data.put("date", starttime);
                        data.put("name", name);
                        data.put("connect", content);

                        try {
                            String img = pinglungarray.getJSONObject(j).getString("photoFull");
                            data.put("img", img);
                        } catch (Exception e) {

                        }
                        mList.add(data);
                    }
                    adapter = new SummondeMeaaageAdapter(mContext);
                    adapter.setList(mList);
                    listView.setAdapter(adapter);
                } catch (Exception e) {

                }
                // The branch taken depends only on the array length, not on i, so every pass
                // writes the same views and a fresh IMAGES of that length. A length above three
                // fills no view.
                JSONArray array = object.getJSONArray("imgList");
                for (int i = 0; i < array.length(); i++) {
                    IMAGES = new String[array.length()];
                    if (array.length() == 1) {
                        img1.setVisibility(View.VISIBLE);
                        String img = array.getJSONObject(0).getString("imgUrlFull");
                        imageLoader.displayImage(img, img1, options);
                        IMAGES[0] = array.getJSONObject(0).getString("imgUrlFull");
                    }
                    if (array.length() == 2) {
                        img1.setVisibility(View.VISIBLE);
                        String img = array.getJSONObject(0).getString("imgUrlFull");
                        imageLoader.displayImage(img, img1, options);
                        IMAGES[0] = array.getJSONObject(0).getString("imgUrlFull");
                        img2.setVisibility(View.VISIBLE);
                        String img2s = array.getJSONObject(1).getString("imgUrlFull");
                        imageLoader.displayImage(img2s, img2, options);
                        IMAGES[1] = array.getJSONObject(1).getString("imgUrlFull");
                    }
                    // With three images, img1 and img2 show entries 1 and 2, and img3 shows entry
                    // 0. IMAGES follows the same order, so tapping img3 opens entry 0 at position
                    // 2.
                    if (array.length() == 3) {
                        img1.setVisibility(View.VISIBLE);
                        String img = array.getJSONObject(1).getString("imgUrlFull");
                        imageLoader.displayImage(img, img1, options);
                        IMAGES[0] = array.getJSONObject(1).getString("imgUrlFull");
                        img2.setVisibility(View.VISIBLE);
                        String img2s = array.getJSONObject(2).getString("imgUrlFull");
                        imageLoader.displayImage(img2s, img2, options);
                        IMAGES[1] = array.getJSONObject(2).getString("imgUrlFull");
                        img3.setVisibility(View.VISIBLE);
                        String img3s = array.getJSONObject(0).getString("imgUrlFull");
                        imageLoader.displayImage(img3s, img3, options);
                        IMAGES[2] = array.getJSONObject(0).getString("imgUrlFull");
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
     * Dispatches on the clicked view's id. Each view has one id, so at most one branch runs per
     * click. It serves the main screen, the reply dialog's submit button and the points popup's
     * close button.
     */
    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            if (arg0.getId() == R.id.dasahng) {
                Dasahng();
            }
            if (arg0.getId() == R.id.pinglun) {
                // The Timer runs its task on its own thread after 300 ms. showDialog runs right
                // after scheduling and assigns edit_connect, so the delay lets the task find the
                // new input view even on the first click.
                Timer timer = new Timer();
                // open the soft keyboard once the comment dialog is shown
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The manager is obtained through edit_connect's context, which is the
                        // activity context used to inflate the dialog. SHOW_FORCED toggles the
                        // keyboard open.
                        InputMethodManager inputManager = (InputMethodManager) edit_connect.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                    }
                }, 300);
                showDialog();
            }
            if (arg0.getId() == R.id.btn_submit) {
                // Pinglun only starts the request and reads edit_connect again in its response;
                // that field still references the inflated input view after the dismiss. The same
                // dialog may then be reused by Showdialog for the points popup.
                Pinglun();
                dialog.dismiss();

            }
            if (arg0.getId() == R.id.img1) {

                // The outgoing Intent replaces the launch intent held in the field. IMAGES is
                // passed whole, and posite carries the tapped index as a string.
                intent = new Intent(mContext, ImagePageShowActivity.class);
                intent.putExtra(Constant.IMAGES, IMAGES);
                intent.putExtra("posite", "0");
                startActivity(intent);
            }
            if (arg0.getId() == R.id.img2) {

                intent = new Intent(mContext, ImagePageShowActivity.class);
                intent.putExtra(Constant.IMAGES, IMAGES);
                intent.putExtra("posite", "1");
                startActivity(intent);
            }
            if (arg0.getId() == R.id.img3) {
                intent = new Intent(mContext, ImagePageShowActivity.class);
                intent.putExtra(Constant.IMAGES, IMAGES);
                intent.putExtra("posite", "2");
                startActivity(intent);
            }
            if (arg0.getId() == R.id.collect) {
                // iscollect is "0" or "1", and is set only by the IsCollect, Collect and
                // DelCollect responses; a click toggles to the opposite request. Before the first
                // response it is null and a click does nothing.
                if ("0".equals(iscollect)) {
                    Collect();
                }
                if ("1".equals(iscollect)) {
                    DelCollect();
                }
            }
            // R.id.close is the points popup's button, wired in Showdialog.
            if (arg0.getId() == R.id.close) {
                dialog.dismiss();
            }

        }

        /**
         * Gives or withdraws a heart depending on the current isdashang: "0" posts to LinliDashang
         * and "1" posts to LinliCanDashang. Both requests sign accessId, topicId and userId in
         * that insertion order. They name the member userId, while the collect and reply requests
         * use regUserId.
         */
        private void Dasahng() {

            if (NetworkUtil.isOnline(mContext)) {
                // isdashang holds only "0" (not given) or "1" (given), as read from isHeart. Any
                // other value, or none yet, makes the click do nothing.
                if ("0".equals(isdashang)) {
                    Map<String, String> map = new LinkedHashMap<>();
                    map.put("accessId", "YOUR_ACCESS_ID");
                    map.put("topicId", topic_id);
                    map.put("userId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
                    String url = Constant.LinliDashang + "&" + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
                    AsyncHttpClient client = new AsyncHttpClient();

                    client.post(url, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            System.out.println(new String(responseBody));
                            try {
                                // Only a "0000" state flips the state to given and adds one to the
                                // count; another state shows the header's msg. A JSONException
                                // leaves both unchanged.
                                JSONObject data = new JSONObject(new String(responseBody));
                                JSONObject header = new JSONObject(data.getString("header"));
                                if (header.getString("state").equals("0000")) {
                                    showToast("打赏成功");
                                    isdashang = "1";
                                    dasahngnum++;
                                    dashang.setText("打赏" + "(" + dasahngnum + ")");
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
                    Map<String, String> map = new LinkedHashMap<>();
                    map.put("accessId", "YOUR_ACCESS_ID");
                    map.put("topicId", topic_id);
                    map.put("userId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
                    String url = Constant.LinliCanDashang + "&" + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
                    AsyncHttpClient client = new AsyncHttpClient();

                    client.post(url, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            System.out.println(new String(responseBody));
                            try {
                                // This mirrors the branch above: a "0000" state turns the state
                                // back to "0" and lowers the count by one.
                                JSONObject data = new JSONObject(new String(responseBody));
                                JSONObject header = new JSONObject(data.getString("header"));
                                if (header.getString("state").equals("0000")) {
                                    showToast("取消打赏成功");
                                    isdashang = "0";
                                    dasahngnum--;
                                    dashang.setText("打赏" + "(" + dasahngnum + ")");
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
     * Inflates a fresh reply layout into the shared dialog, placed at the bottom, full width and
     * dismissible by an outside touch. It then rebinds btn_submit and edit_connect to the new
     * views, so the fields always point at the dialog opened last.
     */
    private void showDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_pinglun, null);

        dialog.setDialogView(view);
        dialog.setDialogPostion(Gravity.BOTTOM, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setDialgCancelOutSide(true);
        dialog.show();


        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        edit_connect = (EditText) view.findViewById(R.id.edit);
        btn_submit.setOnClickListener(new ButtonClickListener());


    }

    /**
     * Posts the reply as form params rather than in the URL. On "0000" it reads the header msg as
     * the points earned, and any value other than "0" opens the points popup. The reply is then
     * added locally with the member's user_name and user_head preferences and the current time.
     */
    private void Pinglun() {
        if (NetworkUtil.isOnline(mContext)) {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("accessId", "YOUR_ACCESS_ID");
            map.put("topicId", topic_id);
            // The input text is sent as typed; no emptiness or length check is made here.
            map.put("replyContent", edit_connect.getText().toString());
            map.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
            String url = Constant.Linlipinglun;
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("accessId", "YOUR_ACCESS_ID");
            params.put("topicId", topic_id);
            params.put("replyContent", edit_connect.getText().toString());
            params.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
            // The signature covers the same four fields, in the same order, as the posted params.
            // The LinkedHashMap keeps that insertion order, so any field added to params must also
            // be added to map.
            params.put("sign", ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map));
            client.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    System.out.println(new String(responseBody));
                    try {
                        JSONObject data = new JSONObject(new String(responseBody));
                        JSONObject header = new JSONObject(data.getString("header"));
                        if (!header.getString("state").equals("0000")) {
                            showToast(header.getString("msg"));
                            return;
                        }
                        // On success, the header msg carries the points figure. For example, "5"
                        // opens the popup showing 5, while "0" opens nothing.
                        get_jifennum = header.getString("msg");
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
                    // The local entry is appended only once the header says the comment was stored.
                    // The count and the list grow together, so the label stays equal to the number
                    // of rows.
                    currentpinglun++;
                    System.out.println(new String(responseBody));
                    Map<String, Object> data = new HashMap<String, Object>();
                    long currentTime = System.currentTimeMillis();
                    @SuppressWarnings("unused")
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年-MM月dd日-HH时mm分ss秒");
                    @SuppressWarnings("unused")
                    Date dates = new Date(currentTime);
                    // Stores seconds since the epoch as a string, so a clock of 1234567 ms becomes
                    // "1234".
                    data.put("date", new Date().getTime() / 1000 + "");
                    data.put("name", SharedPreferencesConfig.getStringConfig(mContext, "user_name"));
                    data.put("connect", edit_connect.getText().toString());
                    data.put("img", SharedPreferencesConfig.getStringConfig(mContext, "user_head"));
                    mList.add(data);
                    // adapter is null when GetData did not reach the point where it is created,
                    // for example after a missing replyList or when offline at start. It is
                    // created and attached here so the first local reply still shows.
                    if (adapter == null) {
                        adapter = new SummondeMeaaageAdapter(mContext);
                        listView.setAdapter(adapter);
                    }
                    // setList followed by notifyDataSetChanged redraws the list from mList, which
                    // now ends with the new row.
                    adapter.setList(mList);
                    adapter.notifyDataSetChanged();
                    pinglun.setText("评论(" + currentpinglun + ")");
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
     * Swaps the points layout into the shared dialog, centred and not cancelled by outside
     * touches. The close button, routed through ButtonClickListener, dismisses it. jifennum shows
     * get_jifennum exactly as the server returned it.
     */
    private void Showdialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pinglun_dialog, null);
        dialog.setDialogView(view);
        dialog.setDialogPostion(Gravity.CENTER, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setDialgCancelOutSide(false);
        dialog.show();

        jifennum = (TextView) view.findViewById(R.id.num);
        btn_close = (Button) view.findViewById(R.id.close);
        jifennum.setText(get_jifennum);
        btn_close.setOnClickListener(new ButtonClickListener());
    }

    /**
     * Mirrors Collect but uses the CannelCollect endpoint. On "0000" it sets iscollect to "0" and
     * the uncomment icon, so the next click collects again. Any other state shows the server's msg
     * and leaves iscollect at "1".
     */
    private void DelCollect() {
        String url = "";
        if (NetworkUtil.isOnline(mContext)) {
            Map<String, String> Collect = new HashMap<>();
            Collect.put("accessId", "YOUR_ACCESS_ID");
            Collect.put("topicId", topic_id);
            Collect.put("regUserId",
                    SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
            System.out.println(Collect.toString());

            try {

                url = Constant.CannelCollect + "&" + ZDevMD5Utils.PJ(Collect) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", Collect);

            } catch (Exception e) {

            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    System.out.println(new String(responseBody));

                    try {
                        JSONObject total = new JSONObject(new String(
                                responseBody));
                        JSONObject head = new JSONObject(total
                                .getString("header"));
                        String state = head.getString("state");
                        if (state.equals("0000")) {
                            showToast("取消收藏");
                            img_collect.setImageResource(R.drawable.uncomment);
                            iscollect = "0";

                        } else {
                            showToast(head.getString("msg"));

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
}
