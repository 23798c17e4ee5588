/*
 * Shared constants for the business layer: the log tag, the message and numeric codes for locally
 * built error results, and the keys under which the current user, the guide configuration and the
 * registration answer are stored in cache.
 */
package com.zaldara.gundam.business;

public class BusinessConstants {

	/**
	 * 业务逻辑使用的日志tag
	 * */
	public static final String LOG_TAG = "ServiceLog";

	/**
	 * 组装对象时失败了
	 * */
	public static final String BUILD_OBJECT_ERROR_MESSAGE = "组装对象时出错了";

	/**
	 * 组装对象时失败了
	 * */
	public static final int BUILD_OBJECT_ERROR_CODE = -9011001;

	/**
	 * 执行业务逻辑时出现异常
	 * */
	public static final int BUILD_EXCEPTION_CODE = -9011002;
	
	
	/**
 	 * 从缓存中获取当前用户使用的key
 	 * */
 	public final static String CACHE_USER_KEY = "cache_user";
 	
 	/**
 	 * 保存到缓存中的配置key
 	 * */
 	public final static String CACHE_GUIDE_CONFIG_KEY = "cache_guide_config";
 	
 	/**
 	 * 缓存注册时候的答案key
 	 * */
 	public final static String CACHE_REGISTER_ANSWER = "register_answer";
	
	
}
