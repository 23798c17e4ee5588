/*
 * Fetches the lists of hot users, hot dimensions and hot posts. Each method builds its own
 * UserIdRequest from CurrentUser's id, so callers pass only a listener, and sends it with the
 * token to a "hot/..." path through SaniiAPI.requestAPI. On success the data is parsed into Users,
 * Dimensions or post ids. On failure the list stays null, and the listener receives the response
 * in both cases.
 */
package com.zaldara.gundam.business;

import com.android.volley.Response;
import com.zaldara.gundam.business.interfaces.IHotDimensionListener;
import com.zaldara.gundam.business.interfaces.IHotPostsListener;
import com.zaldara.gundam.business.interfaces.IHotUserListener;
import com.zaldara.gundam.domain.Dimension;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.UserIdRequest;
import com.zaldara.gundam.util.Json2BeanUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 热点模块 : 热门用户 ,热门专区，热门帖子
 */
public class HotBusiness {
    /**
     * get the info of hot users
     *
     * @param listener
     * @throws Exception
     */
    public static void getHotUsers(final IHotUserListener listener) throws Exception {
        // The user id is read when the method runs, so the request reflects whichever user is
        // current at that moment.
        final UserIdRequest request = new UserIdRequest(CurrentUser.getUserId());
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                List<User> userList = null;
                if (response.isSuccess()) {
                    // The data is a bare array of users here.
                    userList = Json2BeanUtil.getUsers(response.getDataAsJsonArray());
                }
                listener.onGetHotUsers(response, userList);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 0, "hot/user/get", request, responseListener, listener);
    }

    /**
     * get the info of hot dimension
     *
     * @param listener
     * @throws Exception
     */
    public static void getHotDimensions(final IHotDimensionListener listener) throws Exception {
        final UserIdRequest request = new UserIdRequest(CurrentUser.getUserId());
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                List<Dimension> dimensionList = null;
                if (response.isSuccess()) {
                    // Hot dimensions likewise arrive as a bare data array.
                    dimensionList = Json2BeanUtil.getDimensions(response.getDataAsJsonArray());
                }
                listener.onGetHotDimensions(response, dimensionList);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 0, "hot/dimension/get", request, responseListener, listener);
    }

    /**
     * get the info of hot post
     *
     * @param listener
     * @throws Exception
     */
    public static void getHotPosts(final IHotPostsListener listener) throws Exception {
        final UserIdRequest request = new UserIdRequest(CurrentUser.getUserId());
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                List<Long> postList = null;
                if (response.isSuccess()) {
                    // Hot posts come as a data object, not an array, and go through the same
                    // timeline parsing used for dimension posts, which yields post ids only.
                    JSONObject json = response.getDataAsJsonObject();
                    postList = TimelineBusiness.getPostsAndUpdateUserMapByJson(json);
                }
                listener.onGetHotPosts(response, postList);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 0, "hot/post/get", request, responseListener, listener);
    }

}
