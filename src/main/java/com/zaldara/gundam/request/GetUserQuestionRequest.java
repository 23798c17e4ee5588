package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;
import com.zaldara.gundam.util.CheckUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Pages the questions a target user made, 15 per page unless size is changed. minId asks for newer entries and maxId for older
 * ones; each bound is sent only when set.
 */
public class GetUserQuestionRequest implements ISaniiRequestBody {

	private Long targetUserId;

	private Long minId;

	private Long maxId;

	private Integer size = 15;

	private Long userId;

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(4);
		map.put("size", size + "");
		map.put("targetUserId", targetUserId + "");
		if (CheckUtil.isNotNull(minId)) {
			map.put("minId", minId + "");
		}
		if (CheckUtil.isNotNull(maxId)) {
			map.put("maxId", maxId + "");
		}
		return map;
	}

	@Override
	public String getUserId() {
		return userId + "";
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getTargetUserId() {
		return targetUserId;
	}

	public void setTargetUserId(Long targetUserId) {
		this.targetUserId = targetUserId;
	}

	public Long getMinId() {
		return minId;
	}

	public void setMinId(Long minId) {
		this.minId = minId;
	}

	public Long getMaxId() {
		return maxId;
	}

	public void setMaxId(Long maxId) {
		this.maxId = maxId;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}
}
