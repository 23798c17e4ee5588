/*
 * Builds the parameters for blocking a target user. The map holds only targetId, while the acting
 * user's id is supplied through getUserId.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class BlackRequest implements ISaniiRequestBody {

	// @userId 用户ID
	// @targetId 目标用户ID
	private String userId;
	private Long targetId;

	public BlackRequest(String userId) {
		this.userId = userId;
	}

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(2);
		// An unset targetId is sent as the text "null" because of the string concatenation.
		map.put("targetId", targetId + "");
		return map;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	public Long getTargetId() {
		return targetId;
	}

	public void setTargetId(Long targetId) {
		this.targetId = targetId;
	}

}
