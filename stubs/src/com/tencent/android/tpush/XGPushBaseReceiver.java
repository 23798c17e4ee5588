/*
 * Working replacement of Tencent XG push's XGPushBaseReceiver, written for this project: the app
 * extends it and registers the subclass for XGPushManager's broadcast action; onReceive turns
 * each broadcast into a call of the matching method. Only register, unregister and text message
 * broadcasts are ever sent; tags and XG-shown notifications do not exist in this transport.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int errorCode = intent.getIntExtra(XGPushManager.EXTRA_ERROR_CODE, 0);
		switch (intent.getIntExtra(XGPushManager.EXTRA_TYPE, 0)) {
		case XGPushManager.TYPE_REGISTER:
			onRegisterResult(context, errorCode,
					new XGPushRegisterResult(intent.getStringExtra(XGPushManager.EXTRA_ACCOUNT)));
			break;
		case XGPushManager.TYPE_UNREGISTER:
			onUnregisterResult(context, errorCode);
			break;
		case XGPushManager.TYPE_TEXT:
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(XGPushManager.EXTRA_TITLE),
					intent.getStringExtra(XGPushManager.EXTRA_CONTENT),
					intent.getStringExtra(XGPushManager.EXTRA_CUSTOM_CONTENT)));
			break;
		default:
			break;
		}
	}

	/** errorCode 0 means bound. */
	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerMessage);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult clickedResult);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult showedResult);
}
