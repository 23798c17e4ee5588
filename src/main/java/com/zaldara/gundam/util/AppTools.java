/*
 * Reads the app's own version code through the package manager, and returns 1 when the lookup by
 * its own package name fails.
 */
package com.zaldara.gundam.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppTools {

	/**
	 * 获取当前手机客户端的版本号
	 */
	public static int getVersionCode(Context context) {
		int currentVersion = 1;
		try {
			currentVersion = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return currentVersion;
	}
}
