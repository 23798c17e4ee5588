package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * Recommended productions for adding or reviewing questions. type is 0 for common and 1 for
 * reward recommendations.
 */
public class GetRecommendProductionByAddQuestionRequest implements ISaniiRequestBody {

	private Long userId;

	private int type;

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(1);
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
