/*
 * Sends nudge, nudger-list and read calls to the ult endpoints through SaniiAPI.requestAPI with
 * the current token, all built from a caller-supplied UltRequest. Only the nudger list is parsed,
 * into Users on success; the other two hand the BusinessResult straight to their listener.
 */
package com.zaldara.gundam.business;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.zaldara.gundam.business.interfaces.INudgeListener;
import com.zaldara.gundam.business.interfaces.INudgersListener;
import com.zaldara.gundam.business.interfaces.IReadUltPostListener;
import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.UltRequest;
import com.zaldara.gundam.util.Json2BeanUtil;

import java.util.List;

public class UltBusiness {

    // 拍一拍
    public static void nudge(final INudgeListener listener, UltRequest request) throws Exception {
        Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                // No local state changes after a nudge; the listener must read success from the
                // result.
                listener.onNudge(result);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), Method.POST, "ult/nudge", request, innerListener, listener);
    }

    public static void getNudgers(final INudgersListener listener, UltRequest request) throws Exception {
        Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                // nudgers stays null on a failed result, so onGetNudgers must handle a null list.
                List<User> nudgers = null;
                if (result.isSuccess()) {
                    nudgers = Json2BeanUtil.getUsers(result.getDataAsJsonArray());
                }
                listener.onGetNudgers(result, nudgers);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.GET, "ult/nudge/users/get", request, innerListener,
                listener);
    }

    public static void readUltPost(final IReadUltPostListener listener, UltRequest request) throws Exception {
        Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult result) {
                listener.onReadUltPost(result);
            }
        };
        // Marking as read is a POST with the same UltRequest type, and the response body is not
        // inspected here.
        SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.POST, "ult/read", request, innerListener,
                listener);
    }

}
