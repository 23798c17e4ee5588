/*
 * Request body asking for one target user: it sends targetUserId as its only parameter, while
 * getUserId returns the acting user's id string unchanged.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class GetUserRequest implements ISaniiRequestBody {
	
	private String targetUserId;
	
	private String userId;

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map=new HashMap<String, String>(1);
		// Concatenation turns an unset targetUserId into the text "null" instead of a null value.
		map.put("targetUserId", targetUserId+"");
		return map;
	}

	@Override
	public String getUserId() {
		return userId;
	}
	
	public String getTargetUserId() {
		return targetUserId;
	}

	public void setTargetUserId(String targetUserId) {
		this.targetUserId = targetUserId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
