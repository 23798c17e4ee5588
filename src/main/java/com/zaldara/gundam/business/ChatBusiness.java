/*
 * Sends a chat message by POSTing the request to push/message/send with the current user's token
 * and hands the reply to the caller's listener.
 */
package com.zaldara.gundam.business;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zaldara.gundam.business.interfaces.ISendMessageListener;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.MessageRequest;

public class ChatBusiness {
	public static void sendMessage(final ISendMessageListener listener, MessageRequest request)
			throws Exception {
		Response.Listener<BusinessResult> innerListener = new Response.Listener<BusinessResult>() {

			@Override
			public void onResponse(BusinessResult result) {
				listener.onSendMessage(result);
			}
		};
		// The caller's listener is passed both through the wrapper and directly as the final
		// argument.
		SaniiAPI.requestAPI(CurrentUser.getToken(), Request.Method.POST,
				"push/message/send", request, innerListener, listener);
	}

}
