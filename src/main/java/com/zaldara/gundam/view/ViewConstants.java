package com.zaldara.gundam.view;

/**
 * @职责 view 常量定义
 ***/
public class ViewConstants {
	/**
	 * Shared tag for log output from the view package.
	 */
	public static final String LOG_TAG = "viewLog";
}
