/*
 * Callback contract for CIM client events: network changes, incoming messages and replies,
 * connection success and closure, and online-status changes.
 */
package com.zaldara.cim.client;

import android.net.NetworkInfo;

import com.zaldara.cim.nio.mutual.Message;
import com.zaldara.cim.nio.mutual.ReplyBody;

public interface OnCIMMessageListener {
	
	/**
	 * 网络状态监听
	 * @param info
	 */
	void onNetworkChanged(NetworkInfo info);

	
	void onMessageReceived(Message message);

	void onReplyReceived(ReplyBody body);

	void onConnectionSucceed();

	void onConnectionClosed();

	/**
	 * CIM是否在线状态变化监听
	 * */
	void onConnectionStatus(boolean status);
}
