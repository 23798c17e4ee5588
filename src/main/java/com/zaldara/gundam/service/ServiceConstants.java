/*
 * Holds the log tag shared by the service classes.
 */
package com.zaldara.gundam.service;

public class ServiceConstants {

	public static final String LOG_TAG = "serviceLog";
}
