/*
 * Posts a user suggestion with the current token and hands the BusinessResult back to the listener
 * unchanged.
 */
package com.zaldara.gundam.business;

import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.zaldara.gundam.business.interfaces.IAddSuggestListener;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.AddSuggestRequest;

public class SuggestBusiness {

    public static void addSuggestion(final IAddSuggestListener listener, AddSuggestRequest request) throws Exception {
        Listener<BusinessResult> innerListener = new Listener<BusinessResult>() {

            @Override
            public void onResponse(BusinessResult resultBean) {
                // Nothing is parsed, so success or failure must be read from the result by the
                // listener.
                listener.onAddSuggestListener(resultBean);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), Method.POST, "suggestion/add", request, innerListener,
                listener);
    }

}
