/*
 * Working replacement of Tencent XG push's XGPushClickedResult, written for this project: the type
 * of XGPushBaseReceiver.onNotifactionClickedResult. This transport shows no notifications of its
 * own, so none is ever made.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {

	private XGPushClickedResult() {
	}
}
