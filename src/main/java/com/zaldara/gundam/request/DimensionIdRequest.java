/*
 * Sends a single dimension id. No constructor is declared, so both fields start null, and
 * getUserId returns the text "null" until setUserId is called.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class DimensionIdRequest implements ISaniiRequestBody {

	private Long dimensionId;
	private Long userId;

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(2);
		map.put("dimensionId", dimensionId + "");
		return map;
	}

	public Long getDimensionId() {
		return dimensionId;
	}

	public void setDimensionId(Long dimensionId) {
		this.dimensionId = dimensionId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	@Override
	public String getUserId() {
		return userId + "";
	}

}
