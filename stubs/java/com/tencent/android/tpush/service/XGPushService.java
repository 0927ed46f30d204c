// Stand-in for Tencent XG push (com.tencent.android.tpush), which no registry serves: the push service does nothing here.
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 信鸽推送服务。这里没有推送服务器，服务启动后什么也不做。
 */
public class XGPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
