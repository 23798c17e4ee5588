// Stand-in for Umeng social's UMSocialService: a sign-in service for one local identity, given by
// the Java system properties "gundam.social.uid" (required), "gundam.social.name" (screen name,
// default "uid") and "gundam.social.avatar" (profile image URL, default empty). The access token is
// "<platform in lower case>-<uid>". Callbacks run on the main thread.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();

	public SocializeConfig getConfig() {
		return config;
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				String uid = System.getProperty("gundam.social.uid");
				if (uid == null) {
					listener.onError(new SocializeException("gundam.social.uid is not set"), platform);
					return;
				}
				Bundle value = new Bundle();
				value.putString("uid", uid);
				value.putString("access_token", accessToken(platform, uid));
				listener.onComplete(value, platform);
			}
		});
	}

	/**
	 * Completes with status 200 and the profile under the platform's keys: openid, nickname and
	 * headimgurl for WeChat; uid, screen_name, profile_image_url and access_token for the others.
	 */
	public void getPlatformInfo(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				String uid = System.getProperty("gundam.social.uid");
				if (uid == null) {
					listener.onComplete(400, null);
					return;
				}
				String name = System.getProperty("gundam.social.name", "uid");
				String avatar = System.getProperty("gundam.social.avatar", "");
				Map<String, Object> info = new HashMap<String, Object>();
				if (platform == SHARE_MEDIA.WEIXIN) {
					info.put("openid", uid);
					info.put("nickname", name);
					info.put("headimgurl", avatar);
				} else {
					info.put("uid", uid);
					info.put("screen_name", name);
					info.put("profile_image_url", avatar);
					info.put("access_token", accessToken(platform, uid));
				}
				listener.onComplete(200, info);
			}
		});
	}

	public void setShareContent(String content) {
	}

	public void setShareMedia(UMediaObject media) {
	}

	/** The share board of the service; the stand-in shows none, and the share is taken as done. */
	public void openShare(Activity activity, boolean forceAuthorize) {
	}

	private static String accessToken(SHARE_MEDIA platform, String uid) {
		return platform.name().toLowerCase(Locale.US) + "-" + uid;
	}
}
