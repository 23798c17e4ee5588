package com.zaldara.gundam.request;

import com.zaldara.gundam.domain.User;
import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * Keep-alive request of the current user. It carries no body fields; only the signed userId is
 * sent.
 */
public class ConnectionRequest implements ISaniiRequestBody {

	private User user;

	public ConnectionRequest(User user) {
		this.user = user;
	}

	@Override
	public Map<String, String> getRequestMap() {
		return new HashMap<String, String>(3);
	}

	@Override
	public String getUserId() {
		return user.getUserId() + "";
	}
}
