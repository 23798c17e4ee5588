/*
 * Loads pages of posts for three feeds (post/index/get, post/home/get and post/look/get/time) and
 * deletes posts, all through SaniiAPI.requestAPI with the current user's token. Every feed
 * response goes through getPostsAndUpdateUserMapByJson, which parses posts and users, hands kept
 * posts to EntityMap.updatePosts and returns only their ids, so listeners receive ids rather than
 * Post objects. Each feed has a latest and an older method that share endpoint and parsing and
 * differ only in the callback they invoke. The look feed also returns a server timestamp beside
 * the ids.
 */
package com.zaldara.gundam.business;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.zaldara.gundam.EntityMap.EntityMap;
import com.zaldara.gundam.business.interfaces.IDeletePostListener;
import com.zaldara.gundam.business.interfaces.ITimelineByTimeListener;
import com.zaldara.gundam.business.interfaces.ITimelineListener;
import com.zaldara.gundam.domain.Post;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.DeletePostRequest;
import com.zaldara.gundam.request.GetHomePostRequest;
import com.zaldara.gundam.request.GetLookPostRequest;
import com.zaldara.gundam.request.GetPostRequest;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.Json2BeanUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimelineBusiness {

    /**
     * On failure postIds stays null and is still passed on; on success it is never null because
     * the helper always returns a list.
     */
    public static void getLatestPosts(final ITimelineListener listener, GetPostRequest request) throws Exception {
        Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                List<Long> postIds = null;
                if (result.isSuccess()) {
                    postIds = getPostsAndUpdateUserMapByJson(result.getDataAsJsonObject());
                }
                listener.getLatestPostsListener(result, postIds);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.GET, "post/index/get", request,
                innerListener, listener);
    }

    /**
     * Same endpoint and parsing as getLatestPosts; the page returned depends on the fields set in
     * the GetPostRequest, and the ids go to getOrderPostsListener.
     */
    public static void getOlderPosts(final ITimelineListener listener, GetPostRequest request) throws Exception {
        Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                List<Long> postIds = null;
                if (result.isSuccess()) {
                    postIds = getPostsAndUpdateUserMapByJson(result.getDataAsJsonObject());
                }
                listener.getOrderPostsListener(result, postIds);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.GET, "post/index/get", request,
                innerListener, listener);
    }

    /**
     * Returns an empty list, never null, when data is null or when either the posts or the users
     * array is missing, and then nothing is parsed. Otherwise each post is parsed; only posts
     * whose yn equals 1 are kept, and a post that throws while parsing is logged and skipped
     * without stopping the loop. For example, five posts where one throws and one has yn 0 give
     * three ids, in server order.
     */
    public static List<Long> getPostsAndUpdateUserMapByJson(JSONObject data) {
        List<Long> list = null;
        if (data == null) {
            list = new ArrayList<Long>(0);
        } else {
            JSONArray postsArray = data.optJSONArray("posts");
            JSONArray usersArray = data.optJSONArray("users");
            if (postsArray == null || usersArray == null) {
                list = new ArrayList<Long>(0);
            } else {
                // Both lists are sized to the raw post count, an upper bound because filtering can
                // only drop entries.
                int capacity = postsArray.length();
                List<Post> postList = new ArrayList<Post>(capacity);
                list = new ArrayList<Long>(capacity);
                JSONObject json = null;
                for (int i = 0; i < capacity; i++) {
                    json = postsArray.optJSONObject(i);
                    try {
                        Post post = Json2BeanUtil.getPost(json);
                        if (post.getYn() == 1) { // 过滤掉不符合条件的帖子
                            postList.add(post);
                            list.add(post.getPostId());
                        }
                    } catch (Exception e) {
                        Log.e("ServiceLog", String.format("TimelineBusiness.getPostsByJson Exception %s , data = %s",
                                e.getMessage(), json), e);
                    }
                }
                // Users are parsed after the post loop; the kept Post objects, possibly none, go
                // to EntityMap.updatePosts while only their ids are returned.
                Json2BeanUtil.getUsers(usersArray);
                EntityMap.updatePosts(postList);
            }
        }
        return list;
    }

    // 好友动态
    public static void getLatestHomePosts(final ITimelineListener listener, GetHomePostRequest request) throws Exception {
        // Same flow as getLatestPosts against post/home/get, reporting through the same
        // ITimelineListener callbacks, so a listener shared by both feeds cannot tell them apart
        // by callback.
        Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                List<Long> postIds = null;
                if (result.isSuccess()) {
                    postIds = getPostsAndUpdateUserMapByJson(result.getDataAsJsonObject());
                }
                listener.getLatestPostsListener(result, postIds);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.GET, "post/home/get", request,
                innerListener, listener);
    }

    // 好友动态
    public static void getOlderHomePosts(final ITimelineListener listener, GetHomePostRequest request) throws Exception {
        // Older page of the home feed; same endpoint and parsing as getLatestHomePosts, delivered
        // to getOrderPostsListener.
        Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                List<Long> postIds = null;
                if (result.isSuccess()) {
                    postIds = getPostsAndUpdateUserMapByJson(result.getDataAsJsonObject());
                }
                listener.getOrderPostsListener(result, postIds);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.GET, "post/home/get", request,
                innerListener, listener);
    }

    public static void deletePost(final IDeletePostListener listener, DeletePostRequest request) throws Exception {
        Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                // post stays null when the call fails or when the returned data cannot be parsed
                // into a Post; the parse error is logged and onDeletePost is still called.
                Post post = null;
                if (result.isSuccess()) {
                    try {
                        post = Json2BeanUtil.getPost(result.getDataAsJsonObject());
                    } catch (Exception e) {
                        Log.e("ServiceLog",
                                String.format("deletePost.onResponse exception %s json = %s", e.getMessage(), result), e);
                    }
                }
                listener.onDeletePost(result, post);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), Method.POST, "post/delete", request, innerListener,
                listener);
    }

    public static void getLookLatestPosts(final ITimelineByTimeListener listener, GetLookPostRequest request) throws Exception {
        Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                List<Long> postIds = null;
                // These defaults remain unless the call succeeded and data is present: postIds
                // null and timestamp 0; optLong also yields 0 when the timestamp key is missing.
                long timestamp = 0L;
                if (result.isSuccess()) {
                    JSONObject dataJson = result.getDataAsJsonObject();
                    // The null check protects the optLong call; the helper itself already copes
                    // with null data.
                    if (CheckUtil.isNotNull(dataJson)) {
                        postIds = getPostsAndUpdateUserMapByJson(dataJson);
                        timestamp = dataJson.optLong("timestamp");
                    }
                }
                listener.getLatestPostsListener(result, postIds, timestamp);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.GET, "post/look/get/time",
                request, innerListener, listener);
    }

    /**
     * Mirror of getLookLatestPosts on the same endpoint; getOrderPostsListener receives the ids
     * and the timestamp taken from this response.
     */
    public static void getLookOlderPosts(final ITimelineByTimeListener listener, GetLookPostRequest request) throws Exception {
        Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                List<Long> postIds = null;
                long timestamp = 0L;
                if (result.isSuccess()) {
                    JSONObject dataJson = result.getDataAsJsonObject();
                    if (CheckUtil.isNotNull(dataJson)) {
                        postIds = getPostsAndUpdateUserMapByJson(dataJson);
                        timestamp = dataJson.optLong("timestamp");
                    }
                }
                listener.getOrderPostsListener(result, postIds, timestamp);
            }

        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.GET, "post/look/get/time", request,
                innerListener, listener);
    }
}
