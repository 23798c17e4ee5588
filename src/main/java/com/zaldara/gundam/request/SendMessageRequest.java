/*
 * Builds a two-key body from targetUserId and content. The sender's id is returned by getUserId.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * 发私信. The message is delivered as a notice to targetUserId.
 */
public class SendMessageRequest implements ISaniiRequestBody {

	private Long userId;

	/**
	 * targetUserId is a primitive long, unlike userId, so it defaults to 0 and is never sent as
	 * "null".
	 */
	private long targetUserId;

	private String content;

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(2);
		map.put("targetUserId", targetUserId + "");
		map.put("content", content);
		return map;
	}

	@Override
	public String getUserId() {
		return userId + "";
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public long getTargetUserId() {
		return targetUserId;
	}

	public void setTargetUserId(long targetUserId) {
		this.targetUserId = targetUserId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
