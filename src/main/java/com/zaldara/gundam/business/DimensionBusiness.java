/*
 * Wraps the server's dimension endpoints. Every public method builds a Volley Response.Listener,
 * then hands it to SaniiAPI.requestAPI together with the current user's token and a
 * "dimension/..." path. When the BusinessResult reports success, the listener unpacks the JSON
 * data, through Json2BeanUtil or TimelineBusiness, into Dimension, User or post-id values; on
 * failure those values stay null. Either way the caller's listener is then called with the raw
 * response, so callers must check that response before trusting the parsed values. The methods
 * keep no state of their own, and the caller's listener object is also passed to requestAPI as its
 * last argument.
 */
package com.zaldara.gundam.business;

import android.util.Log;

import com.android.volley.Response;
import com.zaldara.gundam.business.interfaces.IAddDimensionListener;
import com.zaldara.gundam.business.interfaces.IApplyDimensionListener;
import com.zaldara.gundam.business.interfaces.IDimensionTimelineListener;
import com.zaldara.gundam.business.interfaces.IGetDimensionUsersListener;
import com.zaldara.gundam.business.interfaces.IGetUserDimensionListener;
import com.zaldara.gundam.business.interfaces.ILeaveDimensionListener;
import com.zaldara.gundam.business.interfaces.IQueryDimensionListener;
import com.zaldara.gundam.business.interfaces.IReviewJoinDimensionListener;
import com.zaldara.gundam.business.interfaces.IUpdateDimensionDescriptionListener;
import com.zaldara.gundam.business.interfaces.IUpdateDimensionJoinTypeListener;
import com.zaldara.gundam.business.interfaces.IUpdateDimensionNameListener;
import com.zaldara.gundam.domain.Dimension;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.AddDimensionRequest;
import com.zaldara.gundam.request.DimensionIdRequest;
import com.zaldara.gundam.request.GetDimensionPostRequest;
import com.zaldara.gundam.request.GetUserDimensionRequest;
import com.zaldara.gundam.request.JoinDimensionRequest;
import com.zaldara.gundam.request.LeaveDimensionRequest;
import com.zaldara.gundam.request.QueryRequest;
import com.zaldara.gundam.request.ReviewJoinDimensionRequest;
import com.zaldara.gundam.request.UpdateDimensionRequest;
import com.zaldara.gundam.util.Json2BeanUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专区相关操作
 */
public class DimensionBusiness {

    /**
     * Get the dimensions of the user and the recommended dimensions
     *
     * @param listener
     * @param postRequest
     * @throws Exception
     */
    public static void getUserDimension(final IGetUserDimensionListener listener, final GetUserDimensionRequest postRequest)
            throws Exception {
        // This is the callback handed to requestAPI, and all parsing for this endpoint happens
        // inside it once a result is delivered.
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                // Both lists start null, so a failed response reaches the listener with nulls and
                // it can tell that no data was parsed.
                List<Dimension> recommendList = null;
                List<Dimension> userDimenson = null;
                if (response.isSuccess()) {
                    JSONObject json = response.getDataAsJsonObject();
                    // optJSONArray returns null when a key is absent or is not an array, so a
                    // success payload that lacks either key still goes on to the listener. The
                    // second key is read as userDimenson, spelled exactly so.
                    JSONArray recommendDimension = json.optJSONArray("recommendDimension");
                    JSONArray UserDimension = json.optJSONArray("userDimenson");
                    recommendList = Json2BeanUtil.getDimensions(recommendDimension);
                    userDimenson = Json2BeanUtil.getDimensions(UserDimension);
                }
                // The user's own dimensions are passed before the recommended ones, which is the
                // reverse of the order they were extracted in.
                listener.onGetUserDimension(response, userDimenson, recommendList);
            }
        };
        // The token is read when the call is made, so the request goes out as whichever user is
        // current at that moment.
        SaniiAPI.requestAPI(CurrentUser.getToken(), 0, "dimension/get", postRequest,
                responseListener, listener);
    }

    /**
     * get the lastest posts in a dimension
     *
     * @param listener
     * @param request
     * @throws Exception
     */
    public static void getLatestPosts(final IDimensionTimelineListener listener, final GetDimensionPostRequest request)
            throws Exception {
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                List<Long> postList = null;
                Dimension dimension = null;
                // On success one payload yields both the post-id list and the Dimension from its
                // "dimension" object; optJSONObject gives null if that key is missing.
                if (response.isSuccess()) {
                    JSONObject json = response.getDataAsJsonObject();
                    // TimelineBusiness parses the posts out of the same data object and hands back
                    // only their ids as Longs.
                    postList = TimelineBusiness.getPostsAndUpdateUserMapByJson(json);
                    dimension = Json2BeanUtil.getDimension(json.optJSONObject("dimension"));
                }
                listener.getLatestPostsListener(response, postList, dimension);
            }
        };
        // This shares the path dimension/post/get with getOlderPosts. The two differ only in what
        // the caller puts into the request and in which callback gets the result, and only this
        // method reads the dimension itself.
        SaniiAPI.requestAPI(CurrentUser.getToken(), 0, "dimension/post/get", request,
                responseListener, listener);
    }

    /**
     * get the older posts in a dimension
     *
     * @param listener
     * @param request
     * @throws Exception
     */
    public static void getOlderPosts(final IDimensionTimelineListener listener, final GetDimensionPostRequest request)
            throws Exception {
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                List<Long> postList = null;
                if (response.isSuccess()) {
                    JSONObject json = response.getDataAsJsonObject();
                    postList = TimelineBusiness.getPostsAndUpdateUserMapByJson(json);
                }
                // The older page is reported through getOrderPostsListener without a Dimension,
                // because only post ids are parsed here.
                listener.getOrderPostsListener(response, postList);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 0, "dimension/post/get", request,
                responseListener, listener);
    }

    /**
     * add a dimension by current user
     *
     * @param listener
     * @param dimension
     * @throws Exception
     */
    public static void addDimension(final IAddDimensionListener listener, final Dimension dimension) throws Exception {
        // The request is filled from the caller's Dimension: its user id goes to the constructor,
        // and its join type, name and description are set after.
        final AddDimensionRequest request = new AddDimensionRequest(dimension.getUserId());
        request.setJoinType(dimension.getJoinType());
        request.setDimensionName(dimension.getName());
        request.setDescription(dimension.getDescription());
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                if (response.isSuccess()) {
                    try {
                        // The new id comes from data.dimensionId. getLong throws JSONException if
                        // the key is absent or not a number; the error is then logged and the
                        // dimension keeps its previous id.
                        Long dimensionId = response.getDataAsJsonObject().getLong("dimensionId");
                        // The caller's own Dimension instance is updated in place, so the object
                        // passed in is the same one the listener receives.
                        dimension.setDimensionId(dimensionId);
                    } catch (JSONException e) {
                        Log.e("activityLog", "dimensionId-optJSONObject exception", e);
                    }
                }
                listener.onAddDimensionListener(response, dimension);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 1, "dimension/add", request, responseListener, listener);
    }

    /**
     * 查询专区
     *
     * @param listener
     * @param request
     * @throws Exception
     */
    public static void querDimension(final IQueryDimensionListener listener, final QueryRequest request) throws Exception {
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                List<Dimension> dimensionList = null;
                if (response.isSuccess()) {
                    // Unlike getUserDimension, the data here is a bare JSON array of dimensions.
                    dimensionList = Json2BeanUtil.getDimensions(response.getDataAsJsonArray());
                }
                listener.onQueryDimensionListener(response, dimensionList);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 1, "dimension/query", request, responseListener, listener);
    }

    /**
     * user quit the dimension
     *
     * @param listener
     * @param request
     * @throws Exception
     */
    public static void leaveDimension(final ILeaveDimensionListener listener, final LeaveDimensionRequest request) throws Exception {
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                Long data = null;
                if (response.isSuccess()) {
                    try {
                        // The value is read as a long from the top-level "data" field of the
                        // original JSON, not from a data object. A missing or non-numeric value is
                        // logged and leaves data null.
                        data = response.getOriginalJson().getLong("data");
                    } catch (JSONException e) {
                        Log.e("activityLog", "leaveDimension json exception", e);
                    }
                }
                listener.onLeaveDimensionListener(response, data);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 1, "dimension/leave", request, responseListener, listener);
    }


    /**
     * 申请加入专区
     *
     * @param listener
     * @param request
     * @throws Exception
     */
    public static void applyDimension(final IApplyDimensionListener listener, final JoinDimensionRequest request)
            throws Exception {
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                Dimension dimension = null;
                if (response.isSuccess()) {
                    // The whole data object is parsed as one Dimension.
                    dimension = Json2BeanUtil.getDimension(response.getDataAsJsonObject());
                }
                listener.onApplyDimensionListener(response, dimension);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 1, "dimension/apply", request, responseListener, listener);
    }

    /**
     * 管理员审核用户申请加入专区
     *
     * @param listener
     * @param request
     * @throws Exception
     */
    public static void reviewJoinDimension(final IReviewJoinDimensionListener listener, final ReviewJoinDimensionRequest request)
            throws Exception {
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                // Only the raw response is forwarded, so the listener alone judges success.
                listener.onReviewJoinDimensionListener(response);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 1, "dimension/review", request, responseListener, listener);
    }

    /**
     * 设置专区名
     *
     * @param listener
     * @param request
     * @throws Exception
     */
    public static void updateDimensionName(final IUpdateDimensionNameListener listener, final UpdateDimensionRequest request)
            throws Exception {
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                // The three update methods all take an UpdateDimensionRequest; only the path
                // differs between name, description and join type.
                listener.onUpdateDimensionName(response);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 1, "dimension/name/update", request, responseListener, listener);
    }

    /**
     * 更新描述
     *
     * @param listener
     * @param request
     * @throws Exception
     */
    public static void updateDimensionDescription(final IUpdateDimensionDescriptionListener listener,
                                                  final UpdateDimensionRequest request) throws Exception {
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                listener.onUpdateDimensionDescription(response);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 1, "dimension/description/update", request, responseListener, listener);
    }

    /**
     * 更新专区加入类型
     *
     * @param listener
     * @param request
     * @throws Exception
     */
    public static void updateDimensionJoinType(final IUpdateDimensionJoinTypeListener listener,
                                               final UpdateDimensionRequest request) throws Exception {
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                listener.onUpdateDimensionJoinType(response);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 1, "dimension/join/update", request, responseListener, listener);
    }

    /**
     * 获取专区里的users(用户列表)
     *
     * @param listener
     * @param request
     * @throws Exception
     */
    public static void getDimensionUsers(final IGetDimensionUsersListener listener, final DimensionIdRequest request)
            throws Exception {
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                List<User> userList = null;
                if (response.isSuccess()) {
                    // Members arrive as a JSON array in data and are turned into User objects.
                    userList = Json2BeanUtil.getUsers(response.getDataAsJsonArray());
                }
                listener.onGetDimensionUsers(response, userList);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 1, "dimension/get/users", request, responseListener, listener);
    }

}
