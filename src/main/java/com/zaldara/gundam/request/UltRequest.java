/*
 * Sends a single post id parameter, and stores the user id as text whichever constructor is used.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class UltRequest implements ISaniiRequestBody{
	private String userId;
	private Long postId;
	
	public UltRequest(String userId){
		this.userId = userId;
	}
	
	public UltRequest(Long userId){
		// A Long id becomes its decimal text here, for example 42L becomes "42", so getUserId
		// returns a string from both constructors.
		this.userId = userId+"";
	}
	
	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> requestMap = new HashMap<String, String>(1);
		// postId is rendered as decimal text, the only entry in the returned map.
		requestMap.put("postId", postId+"");
		return requestMap;
	}

	@Override
	public String getUserId() {
		return userId;
	}
	
	public Long getPostId() {
		return postId;
	}

	public void setPostId(Long postId) {
		this.postId = postId;
	}

}
