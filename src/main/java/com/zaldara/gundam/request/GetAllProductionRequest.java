/*
 * Pages through productions, asking each time for size items (15 by default). minId is passed as a
 * cursor only once one is set.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class GetAllProductionRequest implements ISaniiRequestBody {
	private Long minId;
	/**
	 * No constructor sets this, so getUserId returns "null" until setUserId is called.
	 */
	private Long userId;
	private Integer size = 15;

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(3);
		map.put("size", size + "");
		// With minId null the key is left out entirely, so such a request carries only size.
		if (minId != null)
			map.put("minId", minId + "");
		return map;
	}

	@Override
	public String getUserId() {
		return userId + "";
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getMinId() {
		return minId;
	}

	public void setMinId(Long minId) {
		this.minId = minId;
	}
}
