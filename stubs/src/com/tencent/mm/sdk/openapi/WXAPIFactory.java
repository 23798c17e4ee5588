// Stand-in for the WeChat SDK's WXAPIFactory: this machine has no WeChat app, so the handle it
// gives cannot open one.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean openWXApp() {
				return false;
			}
		};
	}
}
