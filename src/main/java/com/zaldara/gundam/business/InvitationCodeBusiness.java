/*
 * Applies for an invitation code for the current user and lists invitation codes. Both methods
 * send through SaniiAPI.requestAPI with the current token and report to an
 * IInvitationCodeListener, on different callbacks. The apply call passes on only the raw response,
 * while the list call parses the data array into InvitationCode objects.
 */
package com.zaldara.gundam.business;

import com.android.volley.Response;
import com.zaldara.gundam.business.interfaces.IInvitationCodeListener;
import com.zaldara.gundam.domain.InvitationCode;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.ApplyInvitationCodeRequest;
import com.zaldara.gundam.request.GetInvitationCodeRequest;
import com.zaldara.gundam.util.Json2BeanUtil;

import java.util.List;

import org.json.JSONArray;

/**
 * 邀请码操作
 */
public class InvitationCodeBusiness {
    /**
     * apply invitation code
     *
     * @param listener
     * @throws Exception
     */
    public static void applyInvitationCode(final IInvitationCodeListener listener) throws Exception {
        // Only the current user's id goes into this request; the caller supplies nothing but the
        // listener.
        final ApplyInvitationCodeRequest request = new ApplyInvitationCodeRequest(CurrentUser.getUserId());
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                // Nothing is parsed from the reply, so the listener sees only the response.
                listener.onApplyInvitationCode(response);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 1, "user/invitationcode/apply", request, responseListener, listener);
    }


    /**
     * get invitation code list
     *
     * @param listener
     * @param request
     * @throws Exception
     */
    public static void getInvitationCodes(final IInvitationCodeListener listener, final GetInvitationCodeRequest request)
            throws Exception {
        Response.Listener<BusinessResult> responseListener = new Response.Listener<BusinessResult>() {
            @Override
            public void onResponse(BusinessResult response) {
                List<InvitationCode> inviteCodeList = null;
                if (response.isSuccess()) {
                    JSONArray jsonArray = response.getDataAsJsonArray();
                    // The codes arrive as a bare data array.
                    inviteCodeList = Json2BeanUtil.getInvitationCodes(jsonArray);
                }
                // A failed response leaves the list null.
                listener.onGetInvitationCodes(response, inviteCodeList);
            }
        };
        SaniiAPI.requestAPI(CurrentUser.getToken(), 0, "user/invitationcode/get", request, responseListener, listener);
    }
}
