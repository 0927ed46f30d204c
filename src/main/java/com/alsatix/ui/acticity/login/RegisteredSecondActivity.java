/*
 * Drives a registration step where the user picks a city, then a cell, then a building, then a
 * number from server lists, and enters a nickname. Each picker posts a signed request, turns the
 * response's "data" array into a name array for an AlertDialog plus a parallel mList of name/id
 * maps, and saves the chosen name and id in SharedPreferences. Those preferences are the state
 * shared between pickers: each lookup reads its parent level's id, and picking a different value
 * at one level clears every level below it. onResume repaints the labels from the preferences, and
 * the next button opens RegisterFinalActivity only once all four ids and the nickname are present.
 */
package com.alsatix.ui.acticity.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.listen.OnClickAvoidForceListener;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.views.CustomerDialog;
import com.alsatix.utils.NetworkUtil;
import com.alsatix.utils.ZDevMD5Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第二次Activity
 */
public class RegisteredSecondActivity extends BaseActivity {

    /**
     * Set to this activity in Initview; every preference read or write, dialog and request check
     * uses it, so Initview must run before any listener fires.
     */
    Context mContext;
    /**
     * Clickable labels for the four levels; each shows either the saved name or a prompt asking
     * the user to choose.
     */
    TextView ll_city, ll_loupan, ll_donghao, ll_Room;
    /**
     * Rebuilt by each lookup and filled in response order, so index i holds the id and name for
     * the dialog item at index i; the dialog callbacks rely on this to turn the clicked position
     * into an id.
     */
    List<Map<String, Object>> mList;
    /**
     * Name arrays handed to the dialogs, one for each level; each is replaced on every successful
     * response and read again inside that dialog's click handler.
     */
    String[] citys, loupan, donghao, room;
    EditText Nick_name;
    private CustomerDialog dialog;

    /**
     * Views must be bound before listeners are attached, because Addlisten dereferences the label
     * fields that Initview assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhucesecond);
        Initview();
        Addlisten();
    }

    /**
     * All five clickable views share one listener, which tells them apart by view id.
     */
    private void Addlisten() {

        ((TextView) this.findViewById(R.id.next)).setOnClickListener(clickListener);
        ll_city.setOnClickListener(clickListener);
        ll_loupan.setOnClickListener(clickListener);
        ll_donghao.setOnClickListener(clickListener);
        ll_Room.setOnClickListener(clickListener);

    }

    /**
     * Besides binding views, this sets mContext, which every later preference and network call
     * depends on.
     */
    private void Initview() {
        mContext = this;
        this.setTitle("住户信息");
        ll_city = (TextView) this.findViewById(R.id.ll_city);
        ((TextView) this.findViewById(R.id.next)).setVisibility(View.VISIBLE);
        ll_loupan = (TextView) this.findViewById(R.id.ll_loupan);
        ll_donghao = (TextView) this.findViewById(R.id.ll_donghao);
        ll_Room = (TextView) this.findViewById(R.id.ll_room);
        Nick_name = (EditText) this.findViewById(R.id.nicheng);

    }

    private OnClickAvoidForceListener clickListener = new OnClickAvoidForceListener() {

        @Override
        public void onClickAvoidForce(View view) {
            // Each level's click reads its parent level's id from preferences, which keeps the
            // picking order city, cell, building, number.
            switch (view.getId()) {
                case R.id.ll_city:
                    ShowListCity();
                    break;
                case R.id.ll_loupan:
                    // An empty CityId means no city has been chosen, so a prompt is toasted; the
                    // cell lookup below still runs and sends whatever CityId holds.
                    if (SharedPreferencesConfig.getStringConfig(mContext, "CityId").equals("")) {
                        showToast("请选择城市");
                    }
                    ShowLoupan();

                    break;
                case R.id.ll_donghao:
                    // Same check one level down, using cell_id saved by the cell picker.
                    if (SharedPreferencesConfig.getStringConfig(mContext, "cell_id").equals("")) {
                        showToast("请选择楼盘");
                    }
                    ShowDonghao();
                    break;
                case R.id.ll_room:
                    // Same check for the building id saved by the building picker.
                    if (SharedPreferencesConfig.getStringConfig(mContext, "build_id").equals("")) {
                        showToast("请选择栋号");
                    }
                    ShowRoomnum();
                    break;

                case R.id.next:
                    // NUlledit returns true when anything is missing, so the false branch is the
                    // complete case.
                    if (!NUlledit()) {
                        Intent intent = new Intent(mContext, RegisterFinalActivity.class);
                        // The nickname is saved to preferences before RegisterFinalActivity
                        // starts, so the next screen can read it under the key nick_name.
                        SharedPreferencesConfig.saveStringConfig(mContext, "nick_name", Nick_name
                                .getText().toString());
                        startActivity(intent);
                    } else {
                        // Each missing item gets its own toast. With only the nickname typed, for
                        // example, all four id checks fire and the nickname check does not.
                        if (SharedPreferencesConfig.getStringConfig(mContext, "num_id")
                                .equals("")) {
                            showToast("请选择房号");
                        }
                        if (SharedPreferencesConfig.getStringConfig(mContext, "build_id").equals(
                                "")) {
                            showToast("请选择栋号");
                        }
                        if (SharedPreferencesConfig.getStringConfig(mContext, "cell_id").equals(
                                "")) {
                            showToast("请选择楼盘");
                        }
                        if (SharedPreferencesConfig.getStringConfig(mContext, "CityId").equals("")) {
                            showToast("请选择城市");
                        }
                        if (Nick_name.getText().toString().equals("")) {
                            showToast("请输入昵称");
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // Loads the numbers for the building saved under build_id and shows them in a dialog; the
        // chosen number's name and id go to num_name and num_id.
        private void ShowRoomnum() {

            // LinkedHashMap keeps insertion order, so accessId always comes before the building id
            // in the map passed to both the query string builder and the signature call.
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            map.put("accessId", "YOUR_ACCESS_ID");
            map.put("buildingId", SharedPreferencesConfig.getStringConfig(mContext, "build_id"));

            // Without a connection no request is sent and showNoNet is called instead.
            if (NetworkUtil.isOnline(mContext)) {
                // mList is reset before the request so the response fills it from index 0,
                // matching the room array built alongside it.
                mList = new ArrayList<Map<String, Object>>();
                AsyncHttpClient client = new AsyncHttpClient();
                // The query string and the sign value are both derived from the same map, so any
                // parameter added to the map goes into both.
                String url = Constant.RoomNum + "&" + ZDevMD5Utils.PJ(map) + "&sign="
                        + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
                System.out.println();
                client.post(url, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        System.out.println("房间号" + new String(responseBody));

                        try {
                            // The body must be a JSON object with a "data" array whose entries
                            // each carry numberName and numberId; if a field is missing, getString
                            // throws, the catch below runs and no dialog appears.
                            JSONArray data = new JSONObject(new String(responseBody)).getJSONArray("data");
                            // Sized from the response, so an empty "data" array gives a dialog
                            // with no items.
                            room = new String[data.length()];
                            for (int i = 0; i < data.length(); i++) {
                                // A new local map for each entry; it shadows the outer request
                                // map, which is not touched here.
                                Map<String, Object> map = new HashMap<String, Object>();
                                String num_name = data.getJSONObject(i).getString("numberName");
                                String num_id = data.getJSONObject(i).getString("numberId");
                                room[i] = num_name;

                                map.put("num_name", num_name);
                                map.put("num_id", num_id);
                                mList.add(map);

                            }

                            new AlertDialog.Builder(mContext).setTitle("房间号列表")
                                    .setItems(room, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {

                                                    // which is the clicked position, so room[which] and
                                                    // mList.get(which) refer to the same entry.
                                                    ll_Room.setText(room[which]);

                                                    // The number is the lowest level, so nothing below
                                                    // it needs clearing; only its own name and id are
                                                    // stored.
                                                    SharedPreferencesConfig.saveStringConfig(mContext, "num_name",
                                                            "" + mList.get(which).get("num_name"));
                                                    SharedPreferencesConfig.saveStringConfig(mContext, "num_id",
                                                            "" + mList.get(which).get("num_id"));
                                                }
                                            }
                                    ).show();

                        } catch (JSONException e) {
                            // On a parse error the stack trace is printed and super.onSuccess
                            // still runs, but no list is shown.
                            e.printStackTrace();
                        }

                        super.onSuccess(statusCode, headers, responseBody);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Any HTTP failure is passed to GetFail; the status code and body are not
                        // looked at.
                        GetFail();
                    }

                });

            } else {
                showNoNet();
            }

        }

        // Loads the buildings for the cell saved under cell_id; picking one saves build_name and
        // build_id and may clear the number choice.
        private void ShowDonghao() {

            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            map.put("accessId", "YOUR_ACCESS_ID");
            // The parent id comes from the cell picker; if no cell has been chosen, it sends
            // whatever cell_id holds.
            map.put("cellId", SharedPreferencesConfig.getStringConfig(mContext, "cell_id"));

            if (NetworkUtil.isOnline(mContext)) {
                // Reset before posting so the parsed entries line up with the donghao array by
                // index.
                mList = new ArrayList<Map<String, Object>>();
                AsyncHttpClient client = new AsyncHttpClient();
                String url = Constant.DongHao + "&" + ZDevMD5Utils.PJ(map) + "&sign="
                        + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
                client.post(url, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONArray data = new JSONObject(new String(responseBody))
                                    .getJSONArray("data");
                            // Filled from buildingName in the same loop that adds to mList,
                            // keeping both in the same order.
                            donghao = new String[data.length()];
                            for (int i = 0; i < data.length(); i++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                String bulid_name = data.getJSONObject(i).getString("buildingName");
                                String bulid_id = data.getJSONObject(i).getString("buildingId");
                                map.put("bulid_name", bulid_name);
                                map.put("bulid_id", bulid_id);
                                mList.add(map);
                                donghao[i] = bulid_name;

                            }

                            new AlertDialog.Builder(mContext).setTitle("栋号列表")
                                    .setItems(donghao, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Picking a building whose name differs from the saved
                                            // one means any saved number belongs to another
                                            // building, so the number keys are cleared and its
                                            // label is reset to the prompt.
                                            if (!donghao[which].equals(SharedPreferencesConfig
                                                    .getStringConfig(mContext, "build_name"))) {

                                                // Clearing num_id also makes NUlledit treat the form
                                                // as incomplete until a new number is picked.
                                                SharedPreferencesConfig.saveStringConfig(mContext,
                                                        "num_name", "");
                                                SharedPreferencesConfig.saveStringConfig(mContext,
                                                        "num_id", "");
                                                ll_Room.setText("请选择房间号");
                                                ll_donghao.setText(donghao[which]);
                                                SharedPreferencesConfig.saveStringConfig(mContext,
                                                        "build_name",
                                                        "" + mList.get(which).get("bulid_name"));
                                                SharedPreferencesConfig.saveStringConfig(mContext,
                                                        "build_id",
                                                        "" + mList.get(which).get("bulid_id"));

                                            }
                                            // Runs whether or not the building changed, so the
                                            // label and the saved name and id always match the
                                            // clicked item; when it did change, these repeat the
                                            // writes just made above.
                                            ll_donghao.setText(donghao[which]);
                                            SharedPreferencesConfig.saveStringConfig(mContext,
                                                    "build_name",
                                                    "" + mList.get(which).get("bulid_name"));
                                            SharedPreferencesConfig.saveStringConfig(mContext,
                                                    "build_id",
                                                    "" + mList.get(which).get("bulid_id"));

                                        }

                                    }).show();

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
                showNoNet();
            }

        }

        // Loads the cells for the saved CityId; a different cell clears both the building and the
        // number below it.
        private void ShowLoupan() {

            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            map.put("accessId", "YOUR_ACCESS_ID");
            // The key is CityId with this exact casing, as written by the city picker.
            map.put("cityId", SharedPreferencesConfig.getStringConfig(mContext, "CityId"));
            // Unlike the number and building lookups, mList is reset here even when offline,
            // before the network check.
            mList = new ArrayList<Map<String, Object>>();

            if (NetworkUtil.isOnline(mContext)) {
                AsyncHttpClient client = new AsyncHttpClient();
                String url = Constant.Loupan + "&" + ZDevMD5Utils.PJ(map) + "&sign="
                        + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
                client.post(url, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        try {
                            JSONArray data = new JSONObject(new String(responseBody))
                                    .getJSONArray("data");
                            // Built from cellName entries, in the same order as the maps added to
                            // mList.
                            loupan = new String[data.length()];
                            for (int i = 0; i < data.length(); i++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                String cell_name = data.getJSONObject(i).getString("cellName");
                                String cell_id = data.getJSONObject(i).getString("cellId");
                                loupan[i] = cell_name;
                                map.put("cell_id", cell_id);
                                map.put("cell_name", cell_name);
                                mList.add(map);

                            }

                            new AlertDialog.Builder(mContext).setTitle("楼盘列表")
                                    .setItems(loupan, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {

                                                    // Compared by name, not id: choosing the cell
                                                    // already saved under cell_name skips the clearing,
                                                    // so an existing building and number choice
                                                    // survives.
                                                    if (!loupan[which].equals(SharedPreferencesConfig
                                                            .getStringConfig(mContext, "cell_name"))) {
                                                        // Both the names and the ids of the lower levels are
                                                        // emptied, since onResume and NUlledit read
                                                        // different keys.
                                                        SharedPreferencesConfig.saveStringConfig(mContext,
                                                                "build_name", "");
                                                        SharedPreferencesConfig.saveStringConfig(mContext,
                                                                "num_name", "");

                                                        SharedPreferencesConfig.saveStringConfig(mContext,
                                                                "build_id", "");
                                                        SharedPreferencesConfig.saveStringConfig(mContext,
                                                                "num_id", "");
                                                        // Labels are reset to their prompts so the screen
                                                        // agrees with the cleared preferences.
                                                        ll_donghao.setText("请选择栋号");
                                                        ll_Room.setText("请选择房间号");
                                                        ll_loupan.setText(loupan[which]);
                                                        SharedPreferencesConfig.saveStringConfig(mContext,
                                                                "cell_name",
                                                                "" + mList.get(which).get("cell_name"));
                                                        SharedPreferencesConfig.saveStringConfig(mContext,
                                                                "cell_id",
                                                                "" + mList.get(which).get("cell_id"));

                                                    }
                                                    // Saved on every click, matching the building
                                                    // picker's handling.
                                                    ll_loupan.setText(loupan[which]);
                                                    SharedPreferencesConfig.saveStringConfig(mContext,
                                                            "cell_name",
                                                            "" + mList.get(which).get("cell_name"));
                                                    SharedPreferencesConfig.saveStringConfig(mContext,
                                                            "cell_id",
                                                            "" + mList.get(which).get("cell_id"));

                                                }
                                            }
                                    ).show();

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
                // Offline here a toast is shown directly, where the number and building lookups
                // call showNoNet.
                showToast("当前无网络连接");
            }

        }
    };

    /**
     * Top of the chain: only accessId is sent, and the chosen city's name and id are saved as
     * Cityname and CityId.
     */
    private void ShowListCity() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("accessId", "YOUR_ACCESS_ID");

        // mList is reset before the connectivity check, so tapping the city label while offline
        // still empties the previous list.
        mList = new ArrayList<>();
        if (NetworkUtil.isOnline(mContext)) {
            AsyncHttpClient client = new AsyncHttpClient();
            String url = Constant.GetCity + "&" + ZDevMD5Utils.PJ(map) + "&sign="
                    + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);

            client.post(url, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    System.out.println("城市列表"+new String(responseBody));
                    try {
                        // Each entry must carry cityName and cityId; parsing stops at the first
                        // missing field, leaving mList partly filled and no dialog shown.
                        JSONArray data = new JSONObject(new String(responseBody)).getJSONArray("data");
                        citys = new String[data.length()];
                        for (int i = 0; i < data.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            String cityname = data.getJSONObject(i).getString("cityName");
                            String cityid = data.getJSONObject(i).getString("cityId");
                            citys[i] = cityname;
                            map.put("id", cityid);
                            map.put("name", cityname);
                            mList.add(map);

                        }

                        new AlertDialog.Builder(mContext).setTitle("城市列表")
                                .setItems(citys, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // A city that differs by name from the saved Cityname
                                        // makes every lower choice invalid, so all six cell,
                                        // building and number keys are cleared.
                                        if (!citys[which].equals(SharedPreferencesConfig
                                                .getStringConfig(mContext, "Cityname"))) {
                                            // These keys are the same ones the three lower pickers
                                            // and NUlledit use, so clearing them forces the user
                                            // to pick again from the cell level down.
                                            SharedPreferencesConfig.saveStringConfig(mContext,
                                                    "cell_name", "");
                                            SharedPreferencesConfig.saveStringConfig(mContext,
                                                    "build_name", "");
                                            SharedPreferencesConfig.saveStringConfig(mContext,
                                                    "num_name", "");
                                            SharedPreferencesConfig.saveStringConfig(mContext,
                                                    "cell_id", "");
                                            SharedPreferencesConfig.saveStringConfig(mContext,
                                                    "build_id", "");
                                            SharedPreferencesConfig.saveStringConfig(mContext,
                                                    "num_id", "");
                                            // The three lower labels go back to their prompts so
                                            // no stale name stays on screen after the preferences
                                            // are emptied.
                                            ll_loupan.setText("请选择楼盘");
                                            ll_donghao.setText("请选择栋号");
                                            ll_Room.setText("请选择房间号");
                                            ll_city.setText(citys[which]);
                                            SharedPreferencesConfig.saveStringConfig(mContext,
                                                    "Cityname", "" + mList.get(which).get("name"));
                                            SharedPreferencesConfig.saveStringConfig(mContext,
                                                    "CityId", "" + mList.get(which).get("id"));

                                        }
                                        // Saved on every click, so picking the same city again
                                        // simply rewrites identical values.
                                        ll_city.setText(citys[which]);
                                        SharedPreferencesConfig.saveStringConfig(mContext,
                                                "Cityname", "" + mList.get(which).get("name"));
                                        SharedPreferencesConfig.saveStringConfig(mContext,
                                                "CityId", "" + mList.get(which).get("id"));

                                    }
                                }).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    super.onSuccess(statusCode, headers, responseBody);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                   // A failed city request is passed to GetFail like the other lookups; the dialog
                   // is not shown.
                   GetFail();

                }

            });

        } else {
            showToast("当前无网络连接");
        }

    }

    /**
     * Returns true when the form is incomplete: the nickname field is blank as judged by
     * CheckEditViewNull, or any of CityId, cell_id, build_id or num_id is an empty string. For
     * example, a typed nickname with only a city chosen returns true because cell_id is still
     * empty.
     */
    private boolean NUlledit() {

        // The || chain stops at the first missing item, so later preference reads are skipped once
        // one check has failed.
        if (CheckEditViewNull(Nick_name)
                || SharedPreferencesConfig.getStringConfig(mContext, "CityId").equals("")
                || SharedPreferencesConfig.getStringConfig(mContext, "cell_id").equals("")
                || SharedPreferencesConfig.getStringConfig(mContext, "build_id").equals("")
                || SharedPreferencesConfig.getStringConfig(mContext, "num_id").equals(""))
            return true;

        return false;
    }
    /**
     * Preferences outlive the activity, so choices saved earlier are shown again when the screen
     * reappears.
     */
    @Override
    protected void onResume() {

        // Only non-empty values replace a label's text; an empty key leaves whatever text the
        // label already shows.
        if (!SharedPreferencesConfig.getStringConfig(mContext, "Cityname").equals("")) {
            ll_city.setText(SharedPreferencesConfig.getStringConfig(mContext, "Cityname"));
        }
        if (!SharedPreferencesConfig.getStringConfig(mContext, "cell_name").equals("")) {
            ll_loupan.setText(SharedPreferencesConfig.getStringConfig(mContext, "cell_name"));
        }
        if (!SharedPreferencesConfig.getStringConfig(mContext, "build_name").equals("")) {
            ll_donghao.setText(SharedPreferencesConfig.getStringConfig(mContext, "build_name"));
        }
        if (!SharedPreferencesConfig.getStringConfig(mContext, "num_name").equals("")) {
            ll_Room.setText(SharedPreferencesConfig.getStringConfig(mContext, "num_name"));
        }

        // The labels are updated first, before the base class's onResume runs.
        super.onResume();
    }

}
