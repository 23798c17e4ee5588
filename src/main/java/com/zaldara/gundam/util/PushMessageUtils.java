package com.zaldara.gundam.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldara.gundam.domain.PushBind;

/**
 * The push binding of this device is kept in the shared preferences file PREFERENCES_NAME under
 * KEY_USER_ID and KEY_CHANNEL_ID.
 */
public class PushMessageUtils {

	public static final String PREFERENCES_NAME = "push_bind";

	public static final String KEY_USER_ID = "pushUserId";

	public static final String KEY_CHANNEL_ID = "pushChannelId";

	/**
	 * The stored binding, or null when this device has none; callers then send no push ids.
	 */
	public static PushBind getBind(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String userId = preferences.getString(KEY_USER_ID, null);
		if (CheckUtil.isNull(userId)) {
			return null;
		}
		PushBind pushBind = new PushBind();
		pushBind.setPushUserId(userId);
		pushBind.setPushChannelId(preferences.getString(KEY_CHANNEL_ID, null));
		return pushBind;
	}
}
