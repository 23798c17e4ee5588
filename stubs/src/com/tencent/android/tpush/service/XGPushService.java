/*
 * Working replacement of Tencent XG push's XGPushService, written for this project: the service
 * the app starts after registering. Polling lives in XGPushManager, so the service only keeps the
 * process in the started state; it binds to nothing.
 */
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
