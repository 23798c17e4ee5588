/*
 * Volley request that signs an ISaniiRequestBody and turns the JSON reply into a BusinessResult.
 * getRequestData adds userId, the ordered key list _sf and an MD5 ticket _st computed over the
 * user id, each key and value, the token and that list. For GET the signed fields are URL-encoded
 * into the query string inside the constructor; for other methods Volley pulls them later through
 * getParams. Replies are parsed as JSON in parseNetworkResponse, then deliverResponse sends result
 * code -10008 to onTokenError and every other code to the success listener.
 */
package com.zaldara.gundam.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.interfaces.IBusinessResultListener;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单接口处理Request
 */
public class SaniiRequest extends Request<JSONObject> {

    /**
     * Success listener; cleared after a normal delivery so the finished request no longer holds
     * it.
     */
    private Response.Listener<BusinessResult> listener;

    private ISaniiRequestBody requestBody;

    /**
     * Also handed to Volley as the error listener in the constructor, so it receives network and
     * parse errors as well as token errors.
     */
    private IBusinessResultListener businessListener;

    /**
     * Session token mixed into the signature; this class does not add it as a field of its own.
     */
    private String token;

    /**
     * Default of 10000 ms used by the six-argument constructor.
     */
    private static final int TIME_OUT = 1000 * 10;

    private static final String PROTOCOL_CHARSET = "utf-8";

    private static final String LOG_TAG = "SaniiRequest";

    public SaniiRequest(String token,
                        int method,
                        String url,
                        ISaniiRequestBody requestBody,
                        Response.Listener<BusinessResult> listener,
                        IBusinessResultListener businessListener) throws Exception {
        this(token, method, url, requestBody, listener, businessListener, TIME_OUT);
    }

    public SaniiRequest(String token,
                        int method,
                        String url,
                        ISaniiRequestBody requestBody,
                        Response.Listener<BusinessResult> listener,
                        IBusinessResultListener businessListener,
                        int timeOut) throws Exception {

        // The query string is built before super runs, so for GET the body is signed at
        // construction and any getRequestData exception leaves the constructor; other methods keep
        // the URL as given.
        super(method,
                method == Method.GET ? url + getUrlParameters(requestBody, token) : url,
                businessListener);
        this.listener = listener;
        this.requestBody = requestBody;
        this.token = token;
        this.businessListener = businessListener;
        // One attempt with no retries, timing out after timeOut milliseconds.
        this.setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, 1.0F));
    }

    @Override
    protected void deliverResponse(JSONObject jsonObject) {
        BusinessResult businessResult = new BusinessResult(jsonObject);
        // The token-error branch leaves both listeners in place, unlike the success branch.
        if (businessResult.getCode() == -10008) {
            businessListener.onTokenError(businessResult);
        } else {
            this.listener.onResponse(businessResult);
            this.listener = null;
            this.businessListener = null;
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            // Decodes with the charset taken from the response headers; an unsupported charset or
            // invalid JSON becomes a ParseError, which Volley passes to the error listener.
            String json = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            JSONObject jsonObject = new JSONObject(json);
            return Response.success(
                    jsonObject,
                    HttpHeaderParser.parseCacheHeaders(networkResponse));

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));

        } catch (JSONException je) {
            return Response.error(new ParseError(je));

        } finally {
            // Runs on success and on both errors, dropping the body reference once a reply has
            // been read.
            requestBody = null;
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> parameterMap = null;
        try {
            parameterMap = getRequestData(requestBody, token);

        } catch (Exception e) {
            Log.e(LOG_TAG, "getParams exception " + e.getMessage(), e);
            // getParams may only throw AuthFailureError, so any signing failure, such as an empty
            // user id, is wrapped in one with the original as cause.
            throw new AuthFailureError("getParams exception " + e.getMessage(), e);
        }

        return parameterMap;
    }

    /**
     * Builds the GET query from the same signed map: a leading '?', then each pair as key=value&
     * in the map's iteration order with the value URL-encoded as UTF-8, so a pair userId=7 becomes
     * userId=7& and the result always ends with '&'.
     */
    private static String getUrlParameters(ISaniiRequestBody body, String token) throws Exception {
        Map<String, String> parameterMap = getRequestData(body, token);

        StringBuilder builder = new StringBuilder();
        try {
            Set<String> keySet = parameterMap.keySet();
            Iterator<String> iterator = keySet.iterator();

            builder.append("?");
            while (iterator.hasNext()) {
                String key = iterator.next();

                builder.append(key);
                builder.append("=");
                builder.append(URLEncoder.encode(parameterMap.get(key), PROTOCOL_CHARSET));
                builder.append("&");
            }

            return builder.toString();
        } finally {
            builder.delete(0, builder.length());
        }
    }

    /**
     * Signing traced: user id 7, body map {name=a} and token T give _sf = "userId;name" and MD5
     * input "userId7nameaTuserId;name"; values enter the digest unencoded, and one loop fills both
     * builders, so _sf lists the keys in digest order.
     */
    public static Map<String, String> getRequestData(ISaniiRequestBody body, String token) throws Exception {
        String userId = body.getUserId();
        // A user id that CheckUtil treats as null stops signing with IllegalArgumentException.
        if (CheckUtil.isNull(userId)) {
            throw new IllegalArgumentException("userId must not null");
        }

        // The signed fields are later put into this same map object, so the body's own map gains
        // userId, _sf and _st, replacing any entries with those keys.
        Map<String, String> parameterMap = body.getRequestMap();

        StringBuilder fieldsBuilder = new StringBuilder();
        fieldsBuilder.append("userId");

        StringBuilder md5Builder = new StringBuilder();
        md5Builder.append("userId");
        md5Builder.append(userId);

        StringBuilder paramBuilder = new StringBuilder();
        paramBuilder.append("userId=");
        paramBuilder.append(userId);

        try {
            if (parameterMap != null) {
                Set<String> keySet = parameterMap.keySet();
                Iterator<String> iterator = keySet.iterator();
                String key, value;

                while (iterator.hasNext()) {
                    key = iterator.next();
                    value = parameterMap.get(key);

                    fieldsBuilder.append(";");
                    fieldsBuilder.append(key);

                    md5Builder.append(key);
                    md5Builder.append(value);

                    paramBuilder.append("&");
                    paramBuilder.append(key);
                    paramBuilder.append("=");
                    paramBuilder.append(URLEncoder.encode(value, PROTOCOL_CHARSET));
                }
            } else {
                // A body without a map still gets a fresh map carrying the three signed fields.
                parameterMap = new HashMap<>(3);
            }

            // The token goes after all key/value pairs and before the field list; changing this
            // order changes every ticket.
            md5Builder.append(token);
            String fields = fieldsBuilder.toString();
            md5Builder.append(fields);
            String ticket = MD5.md5(md5Builder.toString());

            // Added after the digest, so the loop above covered only the body's own keys.
            parameterMap.put("userId", userId);
            parameterMap.put("_sf", fields);
            parameterMap.put("_st", ticket);

            return parameterMap;

        } finally {
            fieldsBuilder.delete(0, fieldsBuilder.length());
            md5Builder.delete(0, md5Builder.length());
            paramBuilder.delete(0, paramBuilder.length());
        }
    }

}
