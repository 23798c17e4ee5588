/*
 * Pages through the comments of an object identified by businessId and businessType. Each request
 * sends page and size, plus optional upper and lower comment id bounds.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class GetCommentRequest implements ISaniiRequestBody {
	private String userId;
	private Long maxCommentId;
	private Long minCommentId;
	/**
	 * By default the request asks for the first page of 20 comments.
	 */
	private int page = 1;
	private int size = 20;
	/**
	 * These are primitive fields, so an unset businessId or businessType is sent as "0" rather
	 * than left out.
	 */
	private long businessId;
	private int businessType;

	public GetCommentRequest(long userId) {
		super();
		this.userId = userId + "";
	}

	public Long getMaxCommentId() {
		return maxCommentId;
	}

	public void setMaxCommentId(Long maxCommentId) {
		this.maxCommentId = maxCommentId;
	}

	public Long getMinCommentId() {
		return minCommentId;
	}

	public void setMinCommentId(Long minCommentId) {
		this.minCommentId = minCommentId;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public long getBusinessId() {
		return businessId;
	}

	public void setBusinessId(long businessId) {
		this.businessId = businessId;
	}

	public int getBusinessType() {
		return businessType;
	}

	public void setBusinessType(int businessType) {
		this.businessType = businessType;
	}

	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(6);
		// The bounds are added only when set. A fresh request sends page 1, size 20, and no
		// comment id bounds.
		if (maxCommentId != null) {
			map.put("maxCommentId", maxCommentId + "");
		}
		if (minCommentId != null) {
			map.put("minCommentId", minCommentId + "");
		}
		map.put("page", page + "");
		map.put("size", size + "");
		map.put("businessId", businessId + "");
		map.put("businessType", businessType + "");
		return map;

	}

	@Override
	public String getUserId() {
		return userId;
	}
}
