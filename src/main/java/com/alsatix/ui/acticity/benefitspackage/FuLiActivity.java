/*
 * Shows a paged list of coupons fetched by signed POST requests and lets a logged-in user grab a
 * red packet. onCreate binds the views and requests the first page of coupons. It then wires the
 * click handlers and fetches the currently valid red-packet rule IDs; all three requests run
 * asynchronously. Scrolling to the footer while the list is idle increments page and requests the
 * next page, whose rows are appended to mList. Tapping the packet image opens a start dialog, or
 * the login screen when member_id is empty. The start button posts a grab for youxiaoid, and a
 * "0000" state shows a result dialog with the amount.
 */
package com.alsatix.ui.acticity.benefitspackage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.acticity.login.LoginActivity;
import com.alsatix.ui.acticity.personcenter.MyCouponsMessageActivity;
import com.alsatix.ui.adapter.FuliAdapter;
import com.alsatix.ui.views.CustomerDialog;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ZDevMD5Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 福利包
 */

public class FuLiActivity extends BaseActivity {
    /**
     * Rows from every loaded page accumulate here, and this class only appends to it. Each map has
     * the keys name, connect, img and id, and the adapter and the item click handler both read it
     * by position.
     */
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    private ListView listView;
    private FuliAdapter adapter;
    /**
     * The footer's load-more button is hidden in Initview, so loading the next page is driven only
     * by scrolling.
     */
    Button btnMone;
    Context mContext;
    /**提示*/
    private CustomerDialog dialog_strat,dialog_result;
    /**
     * These views are bound when a dialog is built; Canne_strat and Canne_result are reassigned
     * each time a fresh dialog view is inflated.
     */
    ImageView Canne_strat,Qiang,Canne_result;
    TextView Start,text_result;
    /**可用的红包ID*/
    List<String> RedId=new ArrayList<String>();
    /**
     * This is the 1-based page number sent as pageNumbers. It is incremented before each load-more
     * request and decremented again when that page comes back empty.
     */
    int page=1;
    /** 当前页面可见的item数量 */
    private int visibleItemCount;
    /**
     * Holds the list position of the last visible row, footer included. onScroll keeps it current,
     * and it is used both to detect the footer and to restore the scroll position after a reload.
     */
    private int visibleLastIndex = 0;
    /**
     * Holds the first rule ID from the valid-packet response; it stays null until GetYouID
     * succeeds with a non-empty array.
     */
    String youxiaoid;
    /**
     * Holds the header msg of a successful grab, which ResultDialog shows as the amount.
     */
    String Qiangnum;
    /**是否有红包*/
    boolean havehongbao;
    /**
     * Initview must run first because it sets mContext, the views and the dialogs that GetData,
     * Addlisten and GetYouID use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuli_layout);
        Initview();
        try {
            GetData();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        Addlisten();
        GetYouID();
    }
    /**获取有效ID*/
    private void GetYouID() {
        // The query string is built from the map by PJ, and a sign is appended that is an MD5 over
        // the same map, so both must use identical entries.
        if (NetworkUtil.isOnline(mContext)) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("accessId", "YOUR_ACCESS_ID");
        String url = Constant.YOUxiAOredback + "&" + ZDevMD5Utils.PJ(map)
                + "&sign="
                + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
            System.out.println("有效红包地址"+url);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    System.out.println("有效红包"+new String(responseBody));
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        // The data field must parse as a JSON array. Otherwise a JSONException is
                        // logged and havehongbao keeps its previous value.
                        JSONArray jsonArray=new JSONArray(jsonObject.getString("data"));
                        if(jsonArray.length()!=0){
                            havehongbao=true;
                            // Every rule ID is collected in response order, while the image
                            // request always uses element 0, so Qiang shows the first packet's
                            // picture.
                            for (int i=0;i<jsonArray.length();i++){
                                RedId.add(jsonArray.getJSONObject(i).getString("rpRuleId"));
                                imageLoader.displayImage(jsonArray.getJSONObject(0).getString("imgFull"), Qiang, options, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                });
                            }
                            try {
                                // RedId was just filled from a non-empty array, so its first entry
                                // becomes the ID used by QiangRedBage.
                                youxiaoid=RedId.get(0);
                            } catch (Exception e) {}
                        }else {
                            havehongbao=false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, headers, responseBody);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // GetFail from BaseActivity handles any HTTP failure; havehongbao and
                    // youxiaoid stay unset.
                    GetFail();
                }
            });
        } else {
            showNoNet();
        }

    }

    /**点击事件*/
    private void Addlisten() {
        // A single listener class serves the packet image and the dialog buttons, dispatching on
        // the clicked view's ID.
        RedPacketClickListener RedPacketClickListener=new RedPacketClickListener();
        Qiang.setOnClickListener(RedPacketClickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(mContext,MyCouponsMessageActivity.class);
                // The clicked position indexes mList directly, and the id is concatenated with an
                // empty string so it is passed as a String extra.
                intent.putExtra("couponId",mList.get(position).get("id")+"");
                startActivity(intent);
            }
        });
    }
    /**抢红包*/
    private void QiangRedBage() {
        // The LinkedHashMap keeps the order accessId, regUserId, rpRuleId, so the query string and
        // the signature see the entries in the same sequence.
        if (NetworkUtil.isOnline(mContext)) {
            String url = null;
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            map.put("accessId", "YOUR_ACCESS_ID");
            map.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext,
                    "member_id"));
            map.put("rpRuleId", youxiaoid);
            System.out.println("有效红包ID"+youxiaoid);
            try {
                // If building the URL throws, url stays null and is still posted.
                url = Constant.Qianghongbao + "&" + ZDevMD5Utils.PJ(map)
                        + "&sign="
                        + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
            } catch (Exception e1) {
            }
            System.out.println("抢红包地址"+url);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    System.out.println(new String(responseBody));
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        JSONObject header=new JSONObject(jsonObject.getString("header"));
                        // The server state "0000" marks success, and havehongbao from GetYouID is
                        // checked only after that. Any other state shows the server's msg as a
                        // toast.
                        if(header.getString("state").equals("0000")){
                            if(havehongbao){
                                // For example, a msg of "5" makes the result dialog read the
                                // congratulation text with 5 as the amount.
                                Qiangnum=header.getString("msg");
                                ResultDialog();
                            }else {
                                showToast("当前没红包可抢");
                            }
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
        } else {
            // 断网了
            showNoNet();
        }
    }
    /**抢红包是否开始Dialog*/
    private void StratDialog() {
        // A fresh view is inflated and its handlers rebound on each call, on the one
        // CustomerDialog created in Initview. The dialog is centred, wraps its content and closes
        // on an outside touch.
        View view=LayoutInflater.from(mContext).inflate(R.layout.dialog_qianghongbao,null);
        dialog_strat.setDialogView(view);
        dialog_strat.setDialogPostion(Gravity.CENTER, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_strat.setDialgCancelOutSide(true);
        dialog_strat.show();
        Canne_strat=(ImageView)view.findViewById(R.id.cannel);
        Start=(TextView)view.findViewById(R.id.start);
        RedPacketClickListener RedPacketClickListener=new RedPacketClickListener();
        Canne_strat.setOnClickListener(RedPacketClickListener);
        Start.setOnClickListener(RedPacketClickListener);
    }
    /**抢到的结果*/
    private void ResultDialog() {
        // Same setup as StratDialog; Qiangnum must already be set, which QiangRedBage does just
        // before calling this.
        View view=LayoutInflater.from(mContext).inflate(R.layout.dialog_result,null);
        dialog_result.setDialogView(view);
        dialog_result.setDialogPostion(Gravity.CENTER, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_result.setDialgCancelOutSide(true);
        dialog_result.show();
        text_result=(TextView)view.findViewById(R.id.result);
        Canne_result=(ImageView)view.findViewById(R.id.cannel1);
        text_result.setText("恭喜您抢到"+Qiangnum+"元红包");
        RedPacketClickListener RedPacketClickListener=new RedPacketClickListener();
        Canne_result.setOnClickListener(RedPacketClickListener);
    }
    private void Initview() {
        // mContext is assigned before anything else because the dialogs and all network helpers
        // take it.
        mContext= this;
        setTitle("福利包");
        dialog_strat=new CustomerDialog(mContext);
        dialog_result=new CustomerDialog(mContext);
        listView = (ListView) findViewById(R.id.list);
        ListviewCannelbg(listView);
        // The activity itself is passed as the scroll listener, so onScroll and
        // onScrollStateChanged below drive paging.
        listView.setOnScrollListener(this);
        // Always-scroll transcript mode makes the list scroll to its end when the adapter data
        // changes.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // listsetFoot supplies the footer view. The footer sits one position past the last data
        // row, which is why onScrollStateChanged compares against adapter.getCount().
        View btnMoneView = listsetFoot(listView);
        btnMone = (Button) btnMoneView.findViewById(R.id.btn_mone_date);
        btnMone.setVisibility(View.GONE);
        Qiang=(ImageView)findViewById(R.id.qiang);
    }
/**获取数据*/
    private void GetData() throws TimeoutException {
        // Requests ten coupons per page for the current page with isClose set to 0, signed the
        // same way as the other requests.
        if (NetworkUtil.isOnline(mContext)) {
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            map.put("accessId", "YOUR_ACCESS_ID");
            map.put("countPerPages", "10");
            map.put("pageNumbers", page + "");
            map.put("isClose", "0");
            String url = Constant.WLqYhq + "&" + ZDevMD5Utils.PJ(map)
                    + "&sign="
                    + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
            System.out.println("未领取"+url);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    Showloading();
                    super.onStart();
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (null != hDialog) {
                        Dissloading();
                    }
                    System.out.println(new String(responseBody));
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        // The data field is an object whose resultsList string is parsed again as
                        // the array of coupon records.
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                        JSONArray jsonArray = new JSONArray(jsonObject1.getString("resultsList"));
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, Object> hashMap = new HashMap<String, Object>();
                                String id = jsonArray.getJSONObject(i).getString("couponId");
                                String name = jsonArray.getJSONObject(i).getString("couponName");
                                String ImgURL = jsonArray.getJSONObject(i).getString("imgFull");
                                String connect = jsonArray.getJSONObject(i).getString("des");
                                hashMap.put("name", name);
                                hashMap.put("connect", connect);
                                hashMap.put("img", ImgURL);
                                hashMap.put("id", id);
                                // Rows are appended rather than replaced, so earlier pages remain
                                // in the list.
                                mList.add(hashMap);
                            }
                            // A new adapter over the whole list is set for every page, which
                            // resets the scroll position. For example, with visibleLastIndex 10
                            // and visibleItemCount 8, the selection 10 - 8 + 1 = 3 puts back the
                            // row that was first visible.
                            adapter = new FuliAdapter(mContext);
                            // 往适配器里添加数据
                            adapter.setList(mList);
                            listView.setAdapter(adapter);
                            listView.setSelection(visibleLastIndex - visibleItemCount + 1);
                        } else {
                            if (null != hDialog) {
                                Dissloading();
                            }
                            // Undoes the increment from onScrollStateChanged, so the next scroll
                            // to the bottom asks for the same page again.
                            page--;
                            showToast("没有数据了");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, headers, responseBody);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (null != hDialog) {
                        Dissloading();
                    }
                    GetFail();
                }
            });
        } else {
            // 断网了
            showNoNet();
        }
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // For example, a first visible item of 5 with 6 rows shown gives a last visible position
        // of 10.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Until the first page has loaded there is no adapter, so scrolling cannot trigger paging.
        if (adapter == null) {
            return;
        }

        int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项

        // For example, with 10 data rows the footer is at position 10, and resting there when the
        // scroll goes idle loads the next page.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex) {

            page++;
                try {
                    GetData();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }
        }

    }
    class RedPacketClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cannel:
                    dialog_strat.dismiss();
                    break;
                // The start dialog is dismissed after the grab request is started, and also when
                // starting it throws.
                case R.id.start:
                    try {
                        QiangRedBage();
                    } catch (Exception e) {}
                        dialog_strat.dismiss();
                    break;
                case R.id.cannel1:
                    dialog_result.dismiss();
                    break;
                case R.id.qiang:
                    // An empty stored member_id means no logged-in user, so the login screen opens
                    // instead of the start dialog.
                    if(SharedPreferencesConfig.getStringConfig(mContext,"member_id").equals("")) {
                        Intent intent=new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                    }
                    else {
                        StratDialog();
                    }
                    break;
            }
        }
    }
}
