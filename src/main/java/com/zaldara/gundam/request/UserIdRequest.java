/*
 * Carries only a user id, stored as text whether it was built from a String or a Long.
 * getRequestMap adds no parameters of its own.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.Map;

public class UserIdRequest implements ISaniiRequestBody{
	private String userId;
	
	public UserIdRequest(String userId){
		this.userId = userId;
	}
	
	public UserIdRequest(Long userId){
		this.userId = userId+"";
	}
	
	@Override
	public Map<String, String> getRequestMap() {
		return null;
	}

	@Override
	public String getUserId() {
		return userId;
	}
}
