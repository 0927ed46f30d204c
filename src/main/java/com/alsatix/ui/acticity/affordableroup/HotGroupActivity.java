/*
 * Shows one group-buy entry, picked by the "groupId" extra of the launching intent, and lets a
 * logged-in member join it, tip it, comment on it or call its phone number. Each time the screen
 * resumes, GetData fetches the group and refills the views, the comment list and the isjoin flag.
 * The click handlers send anyone whose stored "member_id" is empty to LoginActivity; otherwise
 * they call DaShang, Pinglun or JoinGroup. DaShang and Pinglun both end by calling GetData again,
 * so counts and comments come from the server rather than being patched locally.
 */
package com.alsatix.ui.acticity.affordableroup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.listen.OnClickAvoidForceListener;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.acticity.login.LoginActivity;
import com.alsatix.ui.adapter.SummondeMeaaageAdapter;
import com.alsatix.ui.views.CustomAlertDialog;
import com.alsatix.ui.views.CustomerDialog;
import com.alsatix.ui.views.ListViewForScrollView;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ZDevMD5Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one group; every request reads the same groupId extra and the stored member_id.
 */
public class HotGroupActivity extends BaseActivity {
    TextView dasahng,pinglun;
    Context mContext;
    Button btn_order;
    /**
     * Rebuilt from scratch on every GetData call, so repeated refreshes replace the comment rows
     * rather than appending to them.
     */
    List<Map<String, Object>> mList;
    SummondeMeaaageAdapter adapter;
    ImageView imageView;
    private CustomerDialog dialog;
    Button btn_submit;
    EditText edit_connect;
    private CustomAlertDialog dialog1;
    TextView ask;
    /**
     * Launch intent, cached in Initview; all four requests read "groupId" from it.
     */
    Intent intent;
    WebView webView;
    /**
     * Passed to loadDataWithBaseURL together with the separate "UTF-8" encoding argument when the
     * HTML from the response is shown.
     */
    static final String mimeType = "text/html;charset=UTF-8";
    /**
     * Join flag as sent by the server; "0" means not joined and any other value is treated as
     * joined. Set by GetData, set to "1" by a successful JoinGroup, and read by the order button's
     * click handler.
     */
    String isjoin;
    ListViewForScrollView listView;
    TextView phone,adress,Allnum,status,Joinednum;
    /**
     * Parsed from "personCount" and "joinCount" in GetData; the text views show the same numbers.
     */
    int allnum,joinnum;
    /**
     * Initview must run before Addlisten, because Addlisten attaches listeners to the views
     * Initview looks up. Data is not loaded here but in onResume, which follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotgroup_layout);
        Initview();
        Addlisten();

    }

    /**
     * Each of the four views gets its own HotGroupClickListener; the listener switches on the view
     * id, so one class serves them all.
     */
    private void Addlisten() {
        dasahng.setOnClickListener(new HotGroupClickListener());
        pinglun.setOnClickListener(new HotGroupClickListener());
        btn_order.setOnClickListener(new HotGroupClickListener());
        ask.setOnClickListener(new HotGroupClickListener());
    }

    /**
     * Inflates a new comment view for each call and reuses the single CustomerDialog made in
     * Initview.
     */
    private void showDialog() {
        View view= LayoutInflater.from(mContext).inflate(R.layout.dialog_pinglun,null);
        dialog.setDialogView(view);
        // Anchors the dialog at the bottom, full width and wrap-content height.
        dialog.setDialogPostion(Gravity.BOTTOM, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setDialgCancelOutSide(true);
        dialog.show();
        // btn_submit and edit_connect are rebound to the newly inflated view, so Pinglun always
        // reads the text box of the dialog last shown.
        btn_submit= (Button) view.findViewById(R.id.btn_submit);
        edit_connect= (EditText) view.findViewById(R.id.edit);
        btn_submit.setOnClickListener(new HotGroupClickListener());
    }
    /**
     * Routes clicks by view id; three of the cases first require a non-empty stored member_id.
     */
    class HotGroupClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()){
                // The order button has id btn_login. It only calls JoinGroup while isjoin is "0";
                // a member who has already joined gets a toast instead.
                case R.id.btn_login:
                    // An empty member_id is the logged-out state; the login screen is opened, and
                    // coming back resumes this activity, which reloads the data.
                    if(SharedPreferencesConfig.getStringConfig(mContext,"member_id").equals("")){
                        intent=new Intent(mContext,LoginActivity.class);
                        startActivity(intent);
                    }else {
                        if("0".equals(isjoin)){
                            btn_order.setText("我要团");
                            JoinGroup();
                        }else {
                           showToast("请联系物业取消");
                        }
                    }

                    break;
                case R.id.dasahng:
                    if(SharedPreferencesConfig.getStringConfig(mContext,"member_id").equals("")){
                        intent=new Intent(mContext,LoginActivity.class);
                        startActivity(intent);
                    }else {
                        DaShang();
                    }

                    break;
                case R.id.pinglun:
                    if(SharedPreferencesConfig.getStringConfig(mContext,"member_id").equals("")){
                        intent=new Intent(mContext,LoginActivity.class);
                        startActivity(intent);
                    }else {
                        showDialog();
                    }

                    break;
                // Sends the comment before closing the dialog; Pinglun reads edit_connect, and the
                // later GetData refreshes the comment list.
                case R.id.btn_submit:
                    Pinglun();
                    dialog.dismiss();
                    break;
                // Builds a confirm dialog with the member-visible phone number; the confirm and
                // cancel buttons report to listener below.
                case R.id.ask:
                    dialog1=new CustomAlertDialog(mContext,listener);
                    dialog1.setTitle("提 示");
                    dialog1.setMessage("确认拨打"+phone.getText().toString()+"吗");
                    break;
                default:break;
            }
        }
    }
    /**
     * Handles the buttons of the call dialog; it is an OnClickAvoidForceListener, not a plain
     * OnClickListener.
     */
    private OnClickAvoidForceListener listener=new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View v) {
            switch (v.getId()){
                // Places a direct call to the number shown in the phone view, for example "tel:"
                // followed by that text.
                case R.id.btn_custom_alertdialog_confirm:
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("tel:"+phone.getText().toString()));
                    startActivity(intent);
                    break;

                // Cancel only dismisses dialog1.
                case R.id.cannel:
                    dialog1.dismiss();
                    break;
            }
        }
    };
    /**
     * Looks up the views, caches the launch intent and creates the comment dialog; it must run
     * before any click handler or request uses these fields.
     */
    private void Initview() {
        mContext=this;
        setTitle("人气团");
        // Cached here so groupId is read from the same intent for every request.
        intent=getIntent();
        ask= (TextView) findViewById(R.id.ask);
        ask.setVisibility(View.VISIBLE);
        listView = (ListViewForScrollView) findViewById(R.id.list);
        phone= (TextView) getView(R.id.phone);
        adress= (TextView) getView(R.id.adress);
        Allnum= (TextView) getView(R.id.allnum);
        status= (TextView) getView(R.id.status);
        Joinednum= (TextView) getView(R.id.joined);
        dasahng= (TextView) getView(R.id.dasahng);
        pinglun= (TextView) getView(R.id.pinglun);
        btn_order= (Button) getView(R.id.btn_login);
        // One dialog object serves every comment; showDialog only swaps its content view.
        dialog=new CustomerDialog(mContext);
        imageView= (ImageView) getView(R.id.img);
        webView= (WebView) getView(R.id.hot_webddd);
    }

    /**
     * Loads the group and fills the screen. Offline, it shows the no-network notice and leaves the
     * existing views as they are.
     */
    private void GetData() {
        if (!NetworkUtil.isOnline(HotGroupActivity.this)) {
            showNoNet();
            return;
        }
        mList = new ArrayList<>();
        // LinkedHashMap keeps insertion order, so the signature and the query string both see
        // accessId, regUserId and groupId in that order.
        LinkedHashMap<String,String> params=new LinkedHashMap<>();
        params.put("accessId","YOUR_ACCESS_ID");
        params.put("regUserId",SharedPreferencesConfig.getStringConfig(mContext,"member_id"));
        params.put("groupId",intent.getStringExtra("groupId"));
        // Signature over the ordered parameters with the signing key, appended as "sign" after the
        // joined parameters in the URL.
        String sign= ZDevMD5Utils.getMd5("YOUR_SIGN_KEY",params);
        String path_data= Constant.GroupMessage+"&"+ZDevMD5Utils.PJ(params)+"&sign="+sign;
        System.out.println("单个团购"+path_data);
        AsyncHttpClient client=new AsyncHttpClient();
        // The parameters travel in the URL query; the post carries no body parameters.
        client.post(path_data, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Showloading();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The loading dialog from BaseActivity is only dismissed if it exists.
                if (hDialog != null) {
                    Dissloading();
                }
                System.out.println(new String(responseBody));
                try {
                    JSONObject jsonObject=new JSONObject(new String(responseBody));
                    // "data" is parsed as its own JSON string, the same way DaShang and JoinGroup
                    // parse "header".
                    JSONObject data=new JSONObject(jsonObject.getString("data"));
                    imageLoader.displayImage(data.getString("imgFull"),imageView,options);
                    phone.setText(data.getString("phone"));
                    // A value other than "0" relabels the order button; a value of "0" leaves its
                    // label unchanged.
                    isjoin=data.getString("isJoin");
                    if(!isjoin.equals("0")){
                        btn_order.setText("已参团");
                    }
                    adress.setText(data.getString("address"));
                    // For example, a "personCount" of "20" gives allnum 20 and shows "20人".
                    allnum=Integer.valueOf(data.getString("personCount"));
                    Allnum.setText(allnum+"人");
                    Joinednum.setText("已有"+data.getString("joinCount")+"人参团");
                    joinnum=Integer.valueOf(data.getString("joinCount"));
                    // A missing "content" key throws JSONException, which is caught here, so the
                    // web view keeps its old page and parsing goes on.
                    try {
                        String html=data.getString("content");
                        webView.loadDataWithBaseURL(null, html, mimeType, "UTF-8", null);
                    }catch (Exception e){

                    }
                   // Only the lengths of heartList and commentList are shown in the two counters;
                   // for example, 3 hearts give "打赏(3)".
                   JSONArray dashangarray=data.getJSONArray("heartList");
                    dasahng.setText("打赏("+dashangarray.length()+")");
                    JSONArray pinglunarray=data.getJSONArray("commentList");
                    pinglun.setText("评论("+pinglunarray.length()+")");
                    // Each comment becomes a map with keys date, name, connect and, if present,
                    // img, which the adapter reads.
                    for (int i=0;i<pinglunarray.length();i++){
                        Map<String,Object> map=new HashMap<String, Object>();
                        String name=pinglunarray.getJSONObject(i).getString("regUserName");
                        String starttime=pinglunarray.getJSONObject(i).getString("starttimeStamp");
                        String content=pinglunarray.getJSONObject(i).getString("content");
                        map.put("date",starttime);
                        map.put("name",name);
                        map.put("connect",content);
                        // Comments without "photoFull" simply have no "img" key in their map.
                        try {
                            map.put("img",pinglunarray.getJSONObject(i).getString("photoFull"));
                        }catch (Exception e){

                        }
                        mList.add(map);
                    }
                    // A new adapter is set on each load, so the list always shows exactly the
                    // latest mList.
                    adapter = new SummondeMeaaageAdapter(mContext);
                    adapter.setList(mList);
                    listView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If parsing fails partway, the views already set keep their new values and the
                // list is not replaced.
                super.onSuccess(statusCode,headers,responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (hDialog != null) {
                    Dissloading();
                }
                GetFail();
            }
        });
    }
    /**
     * Sends a tip for the current member. It shows no loading dialog and always reloads after any
     * parsed reply.
     */
    private void DaShang() {
        if (!NetworkUtil.isOnline(HotGroupActivity.this)) {
            showNoNet();
            return;
        }
        LinkedHashMap<String,String> params=new LinkedHashMap<>();
        params.put("accessId","YOUR_ACCESS_ID");
        params.put("groupId",intent.getStringExtra("groupId"));
        params.put("regUserId",SharedPreferencesConfig.getStringConfig(mContext,"member_id"));
        String sign= ZDevMD5Utils.getMd5("YOUR_SIGN_KEY",params);
        // Signed the same way as GetData, but with groupId before regUserId; the signature follows
        // the order in which the map was filled.
        String path_data=Constant.GroupDasahng+"&"+ZDevMD5Utils.PJ(params)+"&sign="+sign;
        AsyncHttpClient client=new AsyncHttpClient();
        client.post(path_data, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println(new String(responseBody));
                try {
                    JSONObject jsonObject=new JSONObject(new String(responseBody));
                    JSONObject header=new JSONObject(jsonObject.getString("header"));
                    showToast(header.getString("msg"));
                    // Reload whether the server accepted or refused, so the tip count reflects the
                    // server's state.
                    GetData();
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
    /**
     * Posts the comment text from the dialog as form fields instead of a query string.
     */
    private void Pinglun() {
        if (!NetworkUtil.isOnline(HotGroupActivity.this)) {
            showNoNet();
            return;
        }
        LinkedHashMap<String,String> params=new LinkedHashMap<>();
        params.put("accessId","YOUR_ACCESS_ID");
        params.put("groupId",intent.getStringExtra("groupId"));
        params.put("content",edit_connect.getText().toString());
        params.put("regUserId",SharedPreferencesConfig.getStringConfig(mContext,"member_id"));
        // The URL has no parameters here; everything, including the signature, goes in params1.
        String path_data=Constant.Grouppinglun;
        AsyncHttpClient client=new AsyncHttpClient();
        // params1 repeats the four values of params, because the signature is computed from the
        // ordered map while the body is sent from RequestParams.
        RequestParams params1=new RequestParams();
        params1.put("accessId","YOUR_ACCESS_ID");
        params1.put("groupId",intent.getStringExtra("groupId"));
        params1.put("content",edit_connect.getText().toString());
        params1.put("regUserId",SharedPreferencesConfig.getStringConfig(mContext,"member_id"));
        // The signature covers accessId, groupId, content and regUserId in that order, including
        // the exact comment text.
        String sign= ZDevMD5Utils.getMd5("YOUR_SIGN_KEY",params);
        params1.put("sign", sign);
        // An empty comment is still sent; the server reply is not parsed.
        client.post(path_data, params1, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println(new String(responseBody));
                // Reloads unconditionally, so a new comment shows up only once GetData returns it.
                GetData();
                super.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                GetFail();
            }
        });
    }
    /**
     * Joins the group for the current member. On success it updates isjoin and the button itself,
     * without calling GetData.
     */
    private void JoinGroup() {
        if (!NetworkUtil.isOnline(HotGroupActivity.this)) {
            showNoNet();
            return;
        }
        LinkedHashMap<String,String> params=new LinkedHashMap<>();
        params.put("accessId","YOUR_ACCESS_ID");
        params.put("groupId",intent.getStringExtra("groupId"));
        params.put("regUserId",SharedPreferencesConfig.getStringConfig(mContext,"member_id"));
        String sign= ZDevMD5Utils.getMd5("YOUR_SIGN_KEY",params);
       String path_data= Constant.JoinGroup+"&"+ZDevMD5Utils.PJ(params)+"&sign="+sign;
       AsyncHttpClient client=new AsyncHttpClient();
        System.out.println("团地址"+path_data);
        client.post(path_data, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("加入团"+new String(responseBody));
                try {
                    JSONObject jsonObject=new JSONObject(new String(responseBody));
                    JSONObject header=new JSONObject(jsonObject.getString("header"));
                    // "0000" in header.state is the only success code; any other state shows the
                    // server's message and leaves isjoin at "0".
                    if(header.getString("state").equals("0000")){
                        showToast(header.getString("msg"));
                        // Setting isjoin to "1" makes the next click on the order button show the
                        // cancel toast instead of joining again.
                        isjoin="1";
                        btn_order.setText("已参团");
                    }else {
                        showToast(header.getString("msg"));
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

    /**
     * Reloading here refreshes the screen on first display and again after returning from the
     * login screen or a call.
     */
    @Override
    protected void onResume() {
        // Each resume starts a new request and a new loading dialog, even if an earlier request is
        // still running.
        GetData();
        super.onResume();
    }
}
