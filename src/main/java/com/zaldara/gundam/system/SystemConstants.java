/*
 * Shared paths: a fixed root path and a reassignable save-file path.
 */
package com.zaldara.gundam.system;

public class SystemConstants {
	public static final String ROOT_PATH = "/9dii";
	public static String SAVE_FILE_PATH = "";
}
