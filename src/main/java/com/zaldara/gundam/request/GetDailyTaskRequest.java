/*
 * Asks for the daily tasks of the user fixed at construction. The parameter map is always empty,
 * so the id returned by getUserId is the only input.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class GetDailyTaskRequest implements ISaniiRequestBody {

	// @userId 用户ID
	private long userId;

	public GetDailyTaskRequest(long userId) {
		super();
		this.userId = userId;
	}

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(0);
		return map;
	}

	@Override
	public String getUserId() {
		return userId + "";
	}
}
