/*
 * Contract read by SaniiRequest.getRequestData: the caller's user id plus any extra request
 * parameters.
 */
package com.zaldara.gundam.network;

import java.util.Map;

/**
 * Volley服务简单接口
 */
public interface ISaniiRequestBody {

    String getUserId();

    Map<String, String> getRequestMap();
}
