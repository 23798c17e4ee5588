package com.zaldara.gundam.cache;

/**
 * 数据缓存相关常量
 */
public class CacheConstants {

    /**
     * 根目录
     */
    public static final String ROOT_PATH = "/9dii/cache";
    /**
     * 图片目录
     */
    public static final String IMAGES_PATH = ROOT_PATH + "/images";
    /**
     * 数据目录
     */
    public static final String OBJECT_PATH = ROOT_PATH + "/data";
    /**
     * 日志标记
     */
    public static final String LOG_TAG = "CacheLog";
    /*图片服务器根地址*/
    public static String IMAGE_CACHE_URL = "";
}
