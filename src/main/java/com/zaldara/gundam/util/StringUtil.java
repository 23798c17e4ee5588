/*
 * Null or blank input comes back unchanged, and carriage returns inside the text are kept.
 */
package com.zaldara.gundam.util;

public class StringUtil {

	/**
	 * 去除字符串中的换行，去除之后把前后的空白也去掉
	 */
	public static String removeSpace(String str) {
		if (!CheckUtil.isNull(str)) {
			return str.replaceAll("\n", "").trim();
		}
		return str;

	}
}
