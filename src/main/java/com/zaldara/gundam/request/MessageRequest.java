/*
 * Builds a three-key body from targetId, content and type. userId is kept apart from the body and
 * returned by getUserId.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * Chat message pushed to the target user. type 0 is a plain chat text.
 */
public class MessageRequest implements ISaniiRequestBody {

	private Long userId;

	private Long targetId;

	private String content;

	/**
	 * type is a primitive int, so it is 0 until setType runs, and it is always sent.
	 */
	private int type;

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(3);
		// targetId is a Long, so an unset one is put into the body as "null" rather than left out.
		map.put("targetId", targetId + "");
		map.put("content", content);
		map.put("type", type + "");
		return map;
	}

	@Override
	public String getUserId() {
		return userId + "";
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getTargetId() {
		return targetId;
	}

	public void setTargetId(Long targetId) {
		this.targetId = targetId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
