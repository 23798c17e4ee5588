// Stand-in for Umeng social's UMSsoHandler: a platform's single sign-on handler, registered in the
// service config under its request code.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class UMSsoHandler {

	private final SHARE_MEDIA platform;

	protected UMSsoHandler(SHARE_MEDIA platform) {
		this.platform = platform;
	}

	/** Request code of this platform's authorization activity. */
	public int getRequestCode() {
		return 0x5500 + platform.ordinal();
	}

	/** Registers the handler with the service; the stand-in keeps no list of them. */
	public void addToSocialSDK() {
	}

	/**
	 * Takes the authorization activity's result. The stand-in service signs in without starting
	 * an activity, so no result ever waits here.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
