/*
 * Sends follow, unfollow, bulk-follow, blacklist and follower/following list calls to the server
 * through SaniiAPI.requestAPI, each with the current user's token from CurrentUser. Every method
 * builds or receives a request object and wraps the caller's listener in a Volley Listener that
 * turns the BusinessResult into that operation's callback. The caller's listener is also passed to
 * requestAPI as its last argument. Follow and unfollow change the target User's follower count in
 * place on success, before the callback runs. The list calls turn the JSON array into Users only
 * when the result succeeded.
 */
package com.zaldara.gundam.business;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.zaldara.gundam.business.interfaces.IFollowSomeListener;
import com.zaldara.gundam.business.interfaces.IFollowingListener;
import com.zaldara.gundam.business.interfaces.IGetFollowersListener;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.BlackRequest;
import com.zaldara.gundam.request.FollowSomeRequest;
import com.zaldara.gundam.request.FollowingRequest;
import com.zaldara.gundam.request.GetRelationshipRequest;
import com.zaldara.gundam.util.Json2BeanUtil;

import java.util.List;

/**
 * 好友关系相关业务
 */
public class RelationshipBusiness {

    /**
     * 关注某人
     */
    public static void followingSomeOne(final IFollowingListener listener, long userId, final User followingUser) throws Exception {
        // The long user id is turned into a String by concatenation because the request
        // constructor takes a String; the acting user comes from the parameter, not from
        // CurrentUser.
        FollowingRequest request = new FollowingRequest(userId + "");
        request.setFollowingId(followingUser.getUserId());

        Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                // The count is changed on the caller's own User object and only after a successful
                // result, so a failed call leaves it untouched; for example, a user showing 10
                // followers shows 11 when onFollowingSomeOne runs.
                if (result.isSuccess()) {
                    followingUser.setFollowersCount(followingUser.getFollowersCount() + 1L);
                }
                listener.onFollowingSomeOne(result, followingUser);
            }
        };
        // The caller's listener is both wrapped by innerListener and handed to requestAPI
        // directly, so it serves in two roles for one call.
        SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.POST, "following/add", request,
                innerListener, listener);
    }

    /**
     * 关注多人
     */
    public static void followingSome(final IFollowSomeListener listener, String followSomeIds) throws Exception {
        // Unlike the single follow, the acting user is always CurrentUser's id, and followSomeIds
        // is passed on as one string without being split or checked here.
        FollowSomeRequest request = new FollowSomeRequest(CurrentUser.getUserId());
        request.setFollowSomeIds(followSomeIds);

        Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                // Pure pass-through: no local state changes after a bulk follow, so the listener
                // must read success from the result itself.
                listener.onFollowingSome(result);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.POST, "following/addList", request,
                innerListener, listener);
    }

    /**
     * 对某人取消关注
     */
    public static void unFollowingSomeOne(final IFollowingListener listener, long userId, final User followingUser)
            throws Exception {
        FollowingRequest request = new FollowingRequest(userId + "");
        request.setFollowingId(followingUser.getUserId());

        Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                // Mirror of the follow case: on success a count of 10 becomes 9 on the same User
                // object before unfollowSomeone is called.
                if (result.isSuccess()) {
                    followingUser.setFollowersCount(followingUser.getFollowersCount() - 1L);
                }
                listener.unfollowSomeone(result, followingUser);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), Method.POST, "following/delete", request, innerListener,
                listener);
    }

    // 获取某人粉丝
    public static void getLatestFollowers(final IGetFollowersListener listener, GetRelationshipRequest request)
            throws Exception {
        Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                // users stays null on a failed result, so onGetLatestFollowers must handle a null
                // list.
                List<User> users = null;
                if (result.isSuccess()) {
                    users = Json2BeanUtil.getUsers(result.getDataAsJsonArray());
                }
                listener.onGetLatestFollowers(result, users);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), Method.GET, "followers/get", request, innerListener,
                listener);
    }

    /**
     * 获取某人粉丝
     */
    public static void getOlderFollowers(final IGetFollowersListener listener, GetRelationshipRequest request)
            throws Exception {
        // Same endpoint and parsing as getLatestFollowers; only the callback differs, so which
        // page comes back depends on the fields the caller set in the request.
        Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                List<User> users = null;
                if (result.isSuccess()) {
                    users = Json2BeanUtil.getUsers(result.getDataAsJsonArray());
                }
                listener.onGetOlderFollowers(result, users);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), Method.GET, "followers/get", request, innerListener,
                listener);
    }

    // 获取某人关注
    public static void getLatestFollowings(final IGetFollowersListener listener, GetRelationshipRequest request)
            throws Exception {
        Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                List<User> users = null;
                if (result.isSuccess()) {
                    users = Json2BeanUtil.getUsers(result.getDataAsJsonArray());
                }
                // Followings are reported through the follower callbacks of IGetFollowersListener,
                // so the callback alone does not say whether followers or followings arrived.
                listener.onGetLatestFollowers(result, users);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), Method.GET, "following/get", request, innerListener,
                listener);
    }

    /**
     * 获取某人关注
     */
    public static void getOlderFollowings(final IGetFollowersListener listener, GetRelationshipRequest request)
            throws Exception {
        Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                List<User> users = null;
                if (result.isSuccess()) {
                    users = Json2BeanUtil.getUsers(result.getDataAsJsonArray());
                }
                listener.onGetOlderFollowers(result, users);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), Method.GET, "following/get", request, innerListener,
                listener);
    }

    /**
     * 拉黑某人
     */
    public static void blackSomeOne(final IFollowingListener listener, long userId, final User blackUser)
            throws Exception {
        // Unlike following, blacklisting leaves the User untouched, and the callback receives the
        // same User object that was passed in.
        BlackRequest request = new BlackRequest(userId + "");
        request.setTargetId(blackUser.getUserId());

        Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                listener.onBlackSomeOne(result, blackUser);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), Method.POST, "blacklist/add", request, innerListener,
                listener);
    }

    /**
     * 取消拉黑某人
     */
    public static void unBlackSomeOne(final IFollowingListener listener, long userId, final User blackUser)
            throws Exception {
        // Shares BlackRequest and IFollowingListener with blackSomeOne; only the endpoint and the
        // unBlackSomeOne callback differ.
        BlackRequest request = new BlackRequest(userId + "");
        request.setTargetId(blackUser.getUserId());

        Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                listener.unBlackSomeOne(result, blackUser);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), Method.POST, "blacklist/del", request, innerListener,
                listener);
    }
}
