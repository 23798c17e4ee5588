/*
 * Working replacement of Tencent XG push's XGPushRegisterResult, written for this project: the
 * account a registerPush call tried to bind.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {

	private final String account;

	XGPushRegisterResult(String account) {
		this.account = account;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [account=" + account + "]";
	}
}
