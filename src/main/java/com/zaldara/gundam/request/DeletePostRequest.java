/*
 * Identifies a post to delete. The user id is put into the parameter map and is also returned by
 * getUserId.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class DeletePostRequest implements ISaniiRequestBody {
	private Long userId;
	private Long postId;

	public DeletePostRequest(Long userId) {
		this.userId = userId;
	}

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(3);
		map.put("userId", userId + "");
		// An unset postId is sent as the text "null".
		map.put("postId", postId + "");
		return map;
	}

	@Override
	public String getUserId() {
		return userId + "";
	}

	public Long getPostId() {
		return postId;
	}

	public void setPostId(Long postId) {
		this.postId = postId;
	}

}
