/*
 * Fetches the interest tag lists and submits the user's chosen tags, both through
 * SaniiAPI.requestAPI with the current token. A successful fetch is split into a hot list and a
 * full list; a successful submit updates the cached current user and saves it before the listener
 * is told.
 */
package com.zaldara.gundam.business;

import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.zaldara.gundam.business.interfaces.ITagListener;
import com.zaldara.gundam.domain.InterestTag;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.SelectTagsRequest;
import com.zaldara.gundam.request.UserIdRequest;
import com.zaldara.gundam.util.Json2BeanUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 包含 获取标签 提交用户选择标签
 */
public class TagBusiness {

    // 获取标签
    public static void getTags(final ITagListener listener) throws Exception {
        // The request carries only CurrentUser's id, so the tags are fetched for whichever user
        // CurrentUser holds.
        UserIdRequest request = new UserIdRequest(CurrentUser.getUserId());

        Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                List<InterestTag> hotTagList = null;
                List<InterestTag> allTagList = null;
                // Both lists stay null unless the call succeeded; optJSONArray gives null for a
                // missing key instead of throwing, and that value is passed straight to
                // getInterestTagList.
                if (result.isSuccess()) {
                    JSONObject json = result.getDataAsJsonObject();
                    JSONArray hotTagArray = json.optJSONArray("hotTags");
                    hotTagList = Json2BeanUtil.getInterestTagList(hotTagArray);
                    JSONArray allTagArray = json.optJSONArray("allTags");
                    allTagList = Json2BeanUtil.getInterestTagList(allTagArray);

                }
                listener.onGetAllTagsListener(result, hotTagList, allTagList);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.GET, "tag/get", request,
                innerListener, listener);
    }

    // 提交标签
    public static void submitTags(final ITagListener listener, SelectTagsRequest request) throws Exception {
        Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                if (result.isSuccess()) {
                    // Like rate is set to 1.0F and the user saved to cache before the callback, so
                    // a listener that reads CurrentUser sees the new value.
                    CurrentUser.getCurrentUser().setLikeRate(1.0F);
                    CurrentUser.saveUser2Cache();
                }
                listener.onSubmitSelectTags(result);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.POST, "user/tag/add", request,
                innerListener, listener);
    }
}
