/*
 * Holds the server address prefixes and one shared Volley request queue, and turns image keys into
 * download URLs and cache paths. requestAPI wraps a relative path and request body in a
 * SaniiRequest and adds it to that queue. Image keys are read by position: characters 2 to 7 give
 * three directory levels, the part from index 8 up to the last two characters is the file name,
 * and those last two characters pick the extension. A size level picks one more directory, and
 * getCacheUrlByImageKey joins the cache directory for the original level with the same file name.
 */
package com.zaldara.gundam.network;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.interfaces.IBusinessResultListener;
import com.zaldara.gundam.cache.CacheConstants;

/**
 * Sanii API Base
 */
public class SaniiAPI {

    /**
     * Created once when the class is initialised, so the application context must already be
     * obtainable then; every requestAPI call shares this queue.
     */
    private static RequestQueue requestQueue = Volley.newRequestQueue(N13Application.getContext());

    /**
     * The prefixes are fixed at class initialisation, so the gundam.server property has to be set
     * before SaniiAPI is first used; later changes have no effect.
     */
    public static final String SANII_PATH_PREFIX = local("http://api.app.example/");

    public static final String SANII_IMAGE_PATH_PREFIX = local("http://image.app.example/image/");

    /**
     * WEB页面路径
     */
    public static final String SANII_WEB_PATH_PREFIX = local("http://www.app.example/");

    /**
     * The setting "gundam.server" (a Java system property such as http://127.0.0.1:8080) points
     * the app at another server: it takes the place of the address's scheme and host. Without it
     * the address stays as given.
     */
    public static String local(String url) {
        String server = System.getProperty("gundam.server");
        // The inner indexOf finds the position after "//" and the outer one the first '/' after
        // the host, so only the path survives: an address whose path is /image/ becomes the
        // property value followed by /image/.
        return server == null ? url : server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    /**
     * Size levels for getDirectoryByImageLevel; any value other than these four maps to the small
     * directory.
     */
    public static final int IMAGE_LEVEL_SMALL = 0;
    public static final int IMAGE_LEVEL_STANDARD = 1;
    public static final int IMAGE_LEVEL_LARGE = 2;
    public static final int IMAGE_LEVEL_ORIGINAL = 10;

    public static void requestAPI(String token,
                                  int method,
                                  String url,
                                  final ISaniiRequestBody body,
                                  final Response.Listener<BusinessResult> listener,
                                  final IBusinessResultListener businessResultListener) throws Exception {
        // The path is appended to SANII_PATH_PREFIX; for GET the constructor already signs the
        // body into the query string, so an empty user id throws here rather than on the queue.
        final SaniiRequest saniiRequest =
                new SaniiRequest(token,
                        method,
                        SANII_PATH_PREFIX + url,
                        body,
                        listener,
                        businessResultListener);
        // Returns without waiting; Volley later calls listener or businessResultListener with the
        // outcome.
        requestQueue.add(saniiRequest);
    }

    public static String getUrlByImageKey(String imageKey) {
        // Uses the level configured in the application.
        int imageLevel = N13Application.getTimelineImageLevel();
        return getUrlByImageKey(imageKey, imageLevel);
    }

    public static String getSmallUrlImageKey(String imageKey) {
        return getUrlByImageKey(imageKey, IMAGE_LEVEL_SMALL);
    }

    public static String getStandardUrlByImageKey(String imageKey) {
        return getUrlByImageKey(imageKey, IMAGE_LEVEL_STANDARD);
    }

    public static String getLargeUrlByImageKey(String imageKey) {
        return getUrlByImageKey(imageKey, IMAGE_LEVEL_LARGE);
    }

    public static String getOriginalUrlByImageKey(String imageKey) {
        return getUrlByImageKey(imageKey, IMAGE_LEVEL_ORIGINAL);
    }

    /**
     * Worked example with key "k0a1b2c3photoba": directories a1/b2/c3, level 1 gives standard, the
     * name is photo (index 8 up to length minus 2) and suffix ba gives jpg, so the result is the
     * image prefix followed by a1/b2/c3/standard/photo.jpg. Keys shorter than 10 characters make
     * substring throw StringIndexOutOfBoundsException.
     */
    public static String getUrlByImageKey(String imageKey, int imageLevel) {
        StringBuilder builder = new StringBuilder();
        try {
            builder.append(SANII_IMAGE_PATH_PREFIX);
            builder.append(imageKey.substring(2, 4));
            builder.append("/");
            builder.append(imageKey.substring(4, 6));
            builder.append("/");
            builder.append(imageKey.substring(6, 8));
            builder.append("/");
            builder.append(getDirectoryByImageLevel(imageLevel));
            builder.append("/");
            builder.append(imageKey.substring(8, imageKey.length() - 2));
            builder.append(".");
            builder.append(getExtentionByImageKey(imageKey));

            return builder.toString();
        } finally {
            // toString has produced the result before this clears the builder, so the returned
            // value is unaffected.
            builder.delete(0, builder.length());
        }
    }

    /**
     * Same directory layout as the download URL but rooted at the cache prefix, ending in '/' so a
     * file name can be appended directly.
     */
    public static String getCacheDirectoryByImageKey(String imageKey, int imageLevel) {
        StringBuilder builder = new StringBuilder();
        try {
            builder.append(CacheConstants.IMAGE_CACHE_URL);
            builder.append(imageKey.substring(2, 4));
            builder.append("/");
            builder.append(imageKey.substring(4, 6));
            builder.append("/");
            builder.append(imageKey.substring(6, 8));
            builder.append("/");
            builder.append(getDirectoryByImageLevel(imageLevel));
            builder.append("/");

            return builder.toString();
        } finally {
            builder.delete(0, builder.length());
        }
    }

    /**
     * File-name half of the key: the example key above gives photo.jpg.
     */
    public static String getImageName(String imageKey) {
        StringBuilder builder = new StringBuilder();
        try {
            builder.append(imageKey.substring(8, imageKey.length() - 2));
            builder.append(".");
            builder.append(getExtentionByImageKey(imageKey));

            return builder.toString();
        } finally {
            builder.delete(0, builder.length());
        }
    }

    /**
     * Uses the original level regardless of which level the image was downloaded at.
     */
    public static String getCacheUrlByImageKey(String imageKey) {
        return new StringBuilder(getCacheDirectoryByImageKey(imageKey, IMAGE_LEVEL_ORIGINAL))
                .append(getImageName(imageKey))
                .toString();
    }

    public static String getDirectoryByImageLevel(int imageLevel) {
        switch (imageLevel) {
            case IMAGE_LEVEL_SMALL:
                return "small";
            case IMAGE_LEVEL_STANDARD:
                return "standard";
            case IMAGE_LEVEL_LARGE:
                return "large";
            case IMAGE_LEVEL_ORIGINAL:
                return "original";
            // Unknown levels fall back to the small directory instead of failing.
            default:
                return "small";
        }
    }

    public static String getExtentionByImageKey(String imageKey) {
        // Keys of two characters or fewer have no suffix to read and get "unknow".
        if (imageKey.length() > 2) {
            String imageType = imageKey.substring(imageKey.length() - 2);
            if (imageType.equals("ba")) {
                return "jpg";
            } else if (imageType.equals("bb")) {
                return "jpeg";
            } else if (imageType.equals("be")) {
                return "png";
            } else if (imageType.equals("bc")) {
                return "gif";
            } else if (imageType.equals("db")) {
                return "bmp";
            }
        }
        // Also returned for an unlisted suffix, so callers get an extension string in every case.
        return "unknow";
    }

    /**
     * convert 图片KEY为文件名
     */
    public static String convertKey2FileName(String imageKey) {
        // Produces the same string as getImageName.
        StringBuffer builder = new StringBuffer();
        builder.append(imageKey.substring(8, imageKey.length() - 2));
        builder.append(".").append(getExtentionByImageKey(imageKey));
        return builder.toString();
    }

    /**
     * 得到Web兴趣维度显示地址
     */
    public static String getWebDimensionInfoUrl(Long dimensionId) {
        // A null id is appended as the text "null" by string concatenation.
        return SANII_WEB_PATH_PREFIX + "app/dimension/" + dimensionId;
    }

    /**
     * 得到注册问题分享路径
     */
    public static String getRegisterAnswerShareUrl(String shareKey) {
        return SANII_WEB_PATH_PREFIX + "app/question/" + shareKey;
    }
}
