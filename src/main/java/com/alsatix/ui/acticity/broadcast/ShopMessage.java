/*
 * Shows a shop's details fetched from a server and lets the user tip the shop, post a comment,
 * call its phone number and open its location. onCreate binds the views and calls GetData, which
 * sends a signed request built from the intent's "ship_id" extra and the stored "member_id". It
 * then fills the text views, keeps the coordinates and rebuilds the comment list. Every click goes
 * through ShopClickListener, which dispatches by view id, and the tip and comment requests both
 * call GetData again so the counts and comments refresh. The comment sheet must be shown before
 * its submit button and edit field exist, because Pinglun reads that field on submit.
 */
package com.alsatix.ui.acticity.broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.alsatix.listen.OnClickAvoidForceListener;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.acticity.location.LocationActivity;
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
 * 商家详情 和 简介
 */
public class ShopMessage extends   BaseActivity{
    Context mContext;
    TextView name,zhuying,phone,adress,jianjie,dashang,pinglun,collect,map_ask;
    Button button;
    ImageView imageView,img_collect;
    Intent intent=null;
    private CustomerDialog dialog;
    EditText edit_connect;
    Button btn_submit;
    List<Map<String,Object>> mList;
    SummondeMeaaageAdapter adapter;
    ListViewForScrollView listView;
    /**
     * Coordinates kept as the raw strings from the detail response; they stay null until GetData
     * has parsed a response and are passed on unchanged to LocationActivity.
     */
    String lat,lng;
    /**
     * Call confirmation dialog, created anew on each btn_login click; its buttons are handled by
     * listener below.
     */
    private CustomAlertDialog dialog1;
    /*拨打电话对话框的按钮*/
    private OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {

        @Override
        public void onClickAvoidForce(View v) {
            // The cancel id dismisses dialog1, and the confirm id starts an ACTION_CALL intent
            // whose tel: URI is built from whatever text the phone view currently shows, as filled
            // in by GetData.
            switch (v.getId()) {
                case R.id.cannel://取消
                    dialog1.dismiss();

                    break;
                case R.id.btn_custom_alertdialog_confirm://拨打电话
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("tel:"+phone.getText().toString()));
                    startActivity(intent);
                    break;
            }


        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopmessage_layout);
        mContext=this;
        name=(TextView)getView(R.id.name);
        intent=getIntent();
        name.setText(intent.getStringExtra("name"));
        // Expects the "name" extra to be present. Names of 14 or more characters are cut to their
        // first 13 characters plus "...", so a 20-character name shows 13 characters and the dots,
        // while a 13-character name is shown whole.
        if(intent.getStringExtra("name").length()>=14){
            setTitle(intent.getStringExtra("name").subSequence(0,13)+"...");
        }else{
            setTitle(intent.getStringExtra("name"));

        }
        TextView textView=(TextView)findViewById(R.id.mapzixun);
        textView.setVisibility(View.VISIBLE);
        zhuying=(TextView)getView(R.id.allnum);
        phone=(TextView)getView(R.id.phone);
        adress=(TextView)getView(R.id.adress);
        jianjie=(TextView)getView(R.id.jianjie);
        imageView=(ImageView)getView(R.id.img);
        button=(Button)getView(R.id.btn_login);
        dashang=(TextView)getView(R.id.dashang);
        pinglun=(TextView)getView(R.id.pinglun);
        collect=(TextView)getView(R.id.clooect);
        img_collect=(ImageView)getView(R.id.img_collect);
        listView=(ListViewForScrollView)findViewById(R.id.list);
        map_ask=(TextView)getView(R.id.map);
        // A single CustomerDialog is created here and reused by every showDialog call for the
        // comment sheet.
        dialog = new CustomerDialog(mContext);
        // GetData only starts an asynchronous request, so the listeners are bound right away and
        // the views fill in later when the response arrives.
        GetData();
        Addlisten();

    }

    /**
     * Each view gets its own ShopClickListener instance; the listener keeps no state, so all the
     * instances behave identically.
     */
    private void Addlisten(){
        dashang.setOnClickListener(new ShopClickListener());
        pinglun.setOnClickListener(new ShopClickListener());
        collect.setOnClickListener(new ShopClickListener());
        button.setOnClickListener(new ShopClickListener());
        TextView textView=(TextView)findViewById(R.id.mapzixun);
        textView.setOnClickListener(new ShopClickListener());
    }

    /**
     * Sends the same five fields twice over. The LinkedHashMap, which keeps put order, is passed
     * only to getMd5 to compute the sign, while RequestParams carries the fields plus the sign as
     * the POST body. Requires edit_connect, which only showDialog assigns.
     */
    private void Pinglun(){
        if(NetworkUtil.isOnline(mContext)) {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();

            map.put("accessId", "YOUR_ACCESS_ID");
            map.put("shopId", intent.getStringExtra("ship_id"));
            map.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
            map.put("content",edit_connect.getText().toString());
            map.put("sorce","5");
            String url = Constant.Pinglun;
            AsyncHttpClient client = new AsyncHttpClient();
            System.out.println("商家评论" + url);
            RequestParams params = new RequestParams();

            params.put("accessId", "YOUR_ACCESS_ID");
            params.put("shopId", intent.getStringExtra("ship_id"));
            params.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
            params.put("content",edit_connect.getText().toString());
            params.put("sorce","5");
            params.put("sign", ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map));

            client.post(url,params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    System.out.println(new String(bytes));
                    try {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("header"));
                        // Only the state "0000" inside the "header" object counts as success and
                        // triggers a toast and a refresh; any other state does nothing, and parse
                        // errors are only printed.
                        if (jsonObject1.getString("state").equals("0000")) {
                            showToast("评论成功");
                            GetData();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(i, headers, bytes);
                }


                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Transport or HTTP failures go to GetFail, and no refresh happens.
                    GetFail();
                }

            });
        }else {
            // When offline, no request is made.
            showNoNet();
        }
    }






    /**
     * Inflates a fresh view on each call, so btn_submit and edit_connect always point at the
     * latest sheet. The sheet is anchored at the bottom, fills the width and closes when the user
     * touches outside it.
     */
    private void showDialog(){
        View view= LayoutInflater.from(mContext).inflate(R.layout.dialog_pinglun, null);
        dialog.setDialogView(view);
        dialog.setDialogPostion(Gravity.BOTTOM, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setDialgCancelOutSide(true);
        dialog.show();

        btn_submit=(Button)view.findViewById(R.id.btn_submit);
        edit_connect=(EditText)view.findViewById(R.id.edit);

        btn_submit.setOnClickListener(new ShopClickListener());




    }




    /**
     * mList is replaced before the request, so each refresh builds the comment list from scratch.
     * The query is made by PJ from the ordered map, and the sign from the same map is appended.
     * The parameters travel in the URL even though the method is POST.
     */
    private void GetData(){
        if(NetworkUtil.isOnline(mContext)) {
            mList = new ArrayList<>();
            LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
            linkedHashMap.put("shopId", intent.getStringExtra("ship_id"));
            linkedHashMap.put("accessId", "YOUR_ACCESS_ID");
            linkedHashMap.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "member_id"));
            String s = ZDevMD5Utils.PJ(linkedHashMap);
            String url = Constant.ShopMesage + "&" + s + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", linkedHashMap);
            System.out.println("详情" + url);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                }


                @Override
                public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
                    System.out.println("商家详情"+new String(responseBody));
                    try {
                        JSONObject jsonObject=new JSONObject(new String(responseBody));
                        // "data" is read as a string and parsed again into an object.
                        JSONObject jsonObject2=new JSONObject(jsonObject.getString("data"));
                        try {
                            // Image loading errors are swallowed so the text fields below still
                            // get filled.
                            imageLoader.displayImage(jsonObject2.getString("imgUrlFull"), imageView, options);
                        }catch (Exception e){

                        }

                        zhuying.setText(jsonObject2.getString("shopTypeName"));
                        phone.setText(jsonObject2.getString("phone"));
                        adress.setText(jsonObject2.getString("shopAddress"));
                        jianjie.setText(jsonObject2.getString("shopAddress"));
                        lat=jsonObject2.getString("latitude");
                        lng=jsonObject2.getString("longitude");

                        // For example, a heartNum of "3" shows 打赏(3).
                        dashang.setText("打赏(" + jsonObject2.getString("heartNum") + ")");
                        JSONArray jsonArray=jsonObject2.getJSONArray("commentList");
                        // The count is the number of entries in commentList as received, so four
                        // entries show 评一评(4).
                        pinglun.setText("评一评(" +jsonArray.length() + ")");
                        for (int i=0;i<jsonArray.length();i++){
                            Map<String,Object> map=new HashMap<>();
                            map.put("date",jsonArray.getJSONObject(i).getString("starttimeStamp"));
                            map.put("name",jsonArray.getJSONObject(i).getString("regUserName"));
                            map.put("connect",jsonArray.getJSONObject(i).getString("content"));
                            try {
                                // photoFull is optional; when it is missing, the map simply has no
                                // "img" key.
                                map.put("img",jsonArray.getJSONObject(i).getString("photoFull"));
                            }catch (Exception e){

                            }

                            mList.add(map);

                        }
                        // A new adapter replaces the old one on every refresh instead of updating
                        // it in place.
                        adapter=new SummondeMeaaageAdapter(mContext);
                        adapter.setList(mList);
                        listView.setAdapter(adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    super.onSuccess(statusCode, headers, responseBody);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable throwable) {
                    GetFail();

                }

            });
        }else {
            showNoNet();
        }
    }

    /**
     * 商家打赏
     */

    private void Dasahng(){
        // Sends the signed tip request in the URL, like GetData. Whatever state comes back, the
        // server's header "msg" is shown and the details are reloaded, so the count in dashang
        // updates.
        if(NetworkUtil.isOnline(mContext)) {
            LinkedHashMap<String,String> linkedHashMap=new LinkedHashMap<>();
            linkedHashMap.put("accessId","YOUR_ACCESS_ID");
            linkedHashMap.put("shopId",intent.getStringExtra("ship_id"));
            linkedHashMap.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext,"member_id"));
            String query=ZDevMD5Utils.PJ(linkedHashMap);
            String url=Constant.DSshop+"&" + query + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY",linkedHashMap);
            AsyncHttpClient client = new AsyncHttpClient();
            System.out.println("商家打赏" + url);
            client.post(url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    System.out.println(new String(bytes));
                    try {
                        JSONObject jsonObject = new JSONObject(new String(bytes));
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("header"));
                        showToast(jsonObject1.getString("msg"));
                        GetData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(i, headers, bytes);
                }



                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Failures only reach GetFail; the display is not refreshed.
                    GetFail();
                }

            });
        }else {
            showNoNet();
        }



    }










    /**
     * Uses separate if checks on the id, and since each bound view has a distinct id, at most one
     * branch runs per click.
     */
    class ShopClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.dashang){
                Dasahng();
            }
            if(view.getId()==R.id.pinglun){
                // The keyboard toggle runs on a Timer thread after 300 ms, and the delay matters.
                // edit_connect is only assigned by showDialog on the next line, so on the first
                // click the field does not exist when this task is scheduled.
                Timer timer=new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager =(InputMethodManager)edit_connect.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }, 300);
                showDialog();
            }
            if(view.getId()==R.id.btn_submit){
                // Pinglun reads the text and starts its request before the sheet is dismissed; the
                // result arrives asynchronously.
                Pinglun();
                dialog.dismiss();
            }
            if(view.getId()==R.id.btn_login){
                // The message embeds the phone text as currently displayed, which is empty or
                // default until GetData fills it.
                dialog1=new CustomAlertDialog(mContext,listener);
                dialog1.setTitle("提 示");
                dialog1.setMessage("确认拨打"+phone.getText().toString()+"吗");
            }
            if (view.getId()==R.id.mapzixun){
                // Passes lat and lng as strings, which are null if the details have not loaded
                // yet.
                Intent intent=new Intent(mContext, LocationActivity.class);
                intent.putExtra("lat",lat);
                intent.putExtra("lng",lng);
                startActivity(intent);
            }
        }
    }

}
