/*
 * Contract for push notice constants, each exposing an integer value and a display name.
 */
package com.zaldara.gundam.enums;

/**
 * 推送通知枚举
 */
public interface IPushNoticeEnum {

	int getValue();
	
	String getName();
}
