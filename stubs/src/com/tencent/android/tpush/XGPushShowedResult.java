/*
 * Working replacement of Tencent XG push's XGPushShowedResult, written for this project: the type
 * of XGPushBaseReceiver.onNotifactionShowedResult. This transport shows no notifications of its
 * own, so none is ever made.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {

	private XGPushShowedResult() {
	}
}
