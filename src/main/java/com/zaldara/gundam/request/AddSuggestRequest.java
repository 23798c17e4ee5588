/*
 * Builds a two-key body from content and userName, both set by the caller. userId is used only as
 * the sender id through getUserId.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈, also used for reporting a post. content and userName are always sent.
 */
public class AddSuggestRequest implements ISaniiRequestBody {

	private Long userId;

	private String content;

	private String userName;

	@Override
	public Map<String, String> getRequestMap() {
		// Both keys are put even when their value is null, so the body always has exactly these
		// two keys.
		Map<String, String> map = new HashMap<String, String>(2);
		map.put("content", content);
		map.put("userName", userName);
		return map;
	}

	@Override
	public String getUserId() {
		return userId + "";
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
