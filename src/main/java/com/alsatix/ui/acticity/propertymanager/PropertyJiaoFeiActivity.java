/*
 * Reuses the paged list of ExpressNoticeActivity for unpaid bills. It swaps the layout and title,
 * and sends the saved room id to the bill endpoint instead of the phone number. Each row reads and
 * shows title, amount and date.
 */
package com.alsatix.ui.acticity.propertymanager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatix.R;
import com.alsatix.properties.Constant;
import com.alsatix.properties.SharedPreferencesConfig;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业缴费：未缴账单列表（只显示，不支付），分页同快递通知
 */
public class PropertyJiaoFeiActivity extends ExpressNoticeActivity {

	@Override
	protected int layout() {
		return R.layout.wuyejiaofei;
	}

	@Override
	protected String title() {
		return "物业缴费";
	}

	/**
	 * 参数同物业管家里的账单角标请求（stateId 0：未缴），另带本户的房号
	 */
	@Override
	protected String url(LinkedHashMap<String, String> mmap) {
		// Added before signing, because the base GetData calls url() first; an unset room id is
		// sent as an empty string.
		mmap.put("numberId", SharedPreferencesConfig.getStringConfig(mContext, "room_id"));
		return Constant.SearchZhangdan;
	}

	@Override
	protected Map<String, Object> row(JSONObject o) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", o.getString("title"));
		// Kept as the server's string and shown after the ¥ sign unchanged.
		map.put("money", o.getString("money"));
		map.put("date", o.getString("starttimeStamp"));
		return map;
	}

	@Override
	protected View rowView(Map<String, Object> row, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.paymessage_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(row.get("title") + "");
		((TextView) convertView.findViewById(R.id.data)).setText(TimetoData(row.get("date") + ""));
		((TextView) convertView.findViewById(R.id.moneynum)).setText("¥" + row.get("money"));
		return convertView;
	}
}
