/*
 * Sends the two daily-task API calls, a GET to daily/tasks/get and a POST to daily/tasks/reward,
 * with the current user's token. Each call wraps the caller's IDailyTaskListener in an inner
 * Response.Listener that parses the BusinessResult into domain objects before passing it on. On a
 * failed result, the parsed values stay null, but the listener still receives the result. The
 * caller's listener is also passed as the last argument to SaniiAPI.requestAPI.
 */
package com.zaldara.gundam.business;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zaldara.gundam.business.interfaces.IDailyTaskListener;
import com.zaldara.gundam.domain.DailyTask;
import com.zaldara.gundam.domain.IncreaseReward;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.GetDailyTaskRequest;
import com.zaldara.gundam.request.IncreaseDailyTaskRewardRequest;
import com.zaldara.gundam.util.Json2BeanUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 用户日常任务业务逻辑类
 */

public class DailyTaskBusiness {

    public static void getUserDailyTasks(final IDailyTaskListener listener, GetDailyTaskRequest request) throws Exception {
        Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                List<DailyTask> tasks = null;
                if (result.isSuccess()) {
                    tasks = Json2BeanUtil.getDailyTasks(result.getDataAsJsonArray());
                }
                // Called on failure too, with tasks null, so the listener must check the result.
                listener.onGetUserDailyTasks(result, tasks);
            }
            
        };
        // getToken returns "" when no account info is loaded.
        SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.GET, "daily/tasks/get", request, innerListener, listener);
    }

    public static void getDailyTaskReward(final IDailyTaskListener listener, IncreaseDailyTaskRewardRequest request) throws Exception {
        Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                List<DailyTask> tasks = null;
                IncreaseReward ir = null;
                if (result.isSuccess()) {
                    // The reward data is an object with a "tasks" array and an "increase" object.
                    // optJSONArray and optJSONObject return null for a missing key, and that null
                    // is passed on to Json2BeanUtil.
                    JSONObject data = result.getDataAsJsonObject();
                    tasks = Json2BeanUtil.getDailyTasks(data.optJSONArray("tasks"));
                    ir = Json2BeanUtil.getIncreaseReward(data.optJSONObject("increase"));
                }
                listener.onIncreaseDailyTaskReward(result, ir, tasks);
            }
            
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.POST, "daily/tasks/reward", request, innerListener, listener);
    }
    

}
