/*
 * Lists the names and mobile numbers of joined users, parsed from the JSON string in the launching
 * intent's "message" extra, with one row per element of its resultsList array. Initview must run
 * before GetData, because GetData reads the intent and the list view that Initview stores.
 */
package com.alsatix.ui.acticity.calltogether;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.alsatix.R;
import com.alsatix.ui.acticity.BaseActivity;
import com.alsatix.ui.adapter.AlreadyJoinAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlreadyJoinActivity extends BaseActivity {
	ListView listView;
	Context mContext;
	List<Map<String, Object>> mList = new LinkedList<Map<String, Object>>();
	AlreadyJoinAdapter adapter;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alreadyjoin_layout);
		Initview();
		GetData();
	}

	private void GetData() {
		try {
			System.out.println("参加详情"+intent.getStringExtra("message"));
			// The extra must be a JSON object that holds a resultsList array, and each element
			// needs the fields regUserName and mobileNo.
			JSONArray jsonArray = new JSONObject(intent.getStringExtra("message")).getJSONArray("resultsList");
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", jsonArray.getJSONObject(i).getString("regUserName"));
				map.put("phone", jsonArray.getJSONObject(i).getString("mobileNo"));
				mList.add(map);
			}
			adapter = new AlreadyJoinAdapter(mContext);
			adapter.setList(mList);
			listView.setAdapter(adapter);
		} catch (JSONException e) {
			// A parse error ends the loop early, and the adapter is attached only after every row
			// has parsed, so the list then stays blank.
			e.printStackTrace();
		}
	}

	private void Initview() {
		mContext = this;
		setTitle("召集令参加列表");
		intent = getIntent();
		listView = (ListView) getView(R.id.list);
		ListviewCannelbg(listView);
	}
}
