// Stand-in for Umeng social's UMWXHandler: the WeChat sign-on handler.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(SHARE_MEDIA.WEIXIN);
	}

	/** Shares to WeChat moments instead of a chat; the stand-in shares nowhere. */
	public void setToCircle(boolean toCircle) {
	}
}
