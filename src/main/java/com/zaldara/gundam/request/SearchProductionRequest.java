/*
 * Builds the parameter map for a paged production search from a starting id, a page size and
 * keywords, while the user id travels separately through getUserId.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class SearchProductionRequest implements ISaniiRequestBody{
	private Long userId;
	/**
	 * The defaults of 0 and 15 are sent unless the setters change them before getRequestMap is
	 * called.
	 */
	private Long minProductionId = 0L;
	private Integer size = 15;
	private String keywords;

	public SearchProductionRequest(Long userId){
		this.userId = userId;
	}
	
	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(7);
		// Each value is turned into text by string concatenation, so the map holds only strings,
		// and userId is not one of its entries.
		map.put("minProductionId", minProductionId + "");
		map.put("size", size + "");
		map.put("keywords", keywords + "");
		return map;
	}

	@Override
	public String getUserId() {
		return userId + "";
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public Long getMinProductionId() {
		return minProductionId;
	}

	public void setMinProductionId(Long minProductionId) {
		this.minProductionId = minProductionId;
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

}
