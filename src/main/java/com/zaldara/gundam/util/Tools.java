/*
 * Reports whether external storage is mounted, and builds a JSON-formatted device description from
 * the SDK level, the screen size stored on the application class, and the manufacturer, model and
 * serial.
 */
package com.zaldara.gundam.util;

import android.os.Build;
import android.os.Environment;

import com.zaldara.gundam.application.N13Application;

public class Tools {

	/**
	 * 判断机器是否有SD卡(外存储)
	 **/
	public static boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static String deviceUUID() {
		String serial = Build.SERIAL;
		String device = String
				.format("{\"device\":\"ANDROID\",\"sdk\":\"%s\",\"w\":\"%s\",\"h\":\"%s\",\"manufacturer\":\"%s\",\"model\":\"%s\",\"serial\":\"%s\"}",
						Build.VERSION.SDK_INT,
						N13Application.screenWidth,
						N13Application.screenHeight, Build.MANUFACTURER,
						Build.MODEL, serial);
		return device;
	}
}
