/*
 * Builds a paged query for a target user's productions on behalf of the acting user: size defaults
 * to 15, the max and min production id bounds are sent only when non-null, and targetUserId is
 * always sent.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class GetUserProductionRequest implements ISaniiRequestBody {
	
	private Long maxUserProductionId;
	
	private Long minUserProductionId;
	
	private Integer size=15;
	
	private Long userId;
	
	private Long targetUserId;

	@Override
	public Map<String, String> getRequestMap() {
		Map<String,String> map=new HashMap<String, String>(3);
		// Setting size to null sends "size" as the text "null" rather than leaving the key out.
		map.put("size", size+"");
		if(maxUserProductionId!=null){
			map.put("maxUserProductionId", maxUserProductionId+"");
		}
		if(minUserProductionId!=null){
			map.put("minUserProductionId", minUserProductionId+"");
		}
		// Unlike the bounds, targetUserId is added unconditionally, so an unset target is sent as
		// "null"; the capacity hint of 3 does not stop the map from holding all four keys.
		map.put("targetUserId", targetUserId+"");
		return map;
	}

	@Override
	public String getUserId() {
		return userId+"";
	}
	
	public Long getMaxUserProductionId() {
		return maxUserProductionId;
	}

	public void setMaxUserProductionId(Long maxUserProductionId) {
		this.maxUserProductionId = maxUserProductionId;
	}

	public Long getMinUserProductionId() {
		return minUserProductionId;
	}

	public void setMinUserProductionId(Long minUserProductionId) {
		this.minUserProductionId = minUserProductionId;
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

	public Long getTargetUserId() {
		return targetUserId;
	}

	public void setTargetUserId(Long targetUserId) {
		this.targetUserId = targetUserId;
	}
}
