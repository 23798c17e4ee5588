/*
 * Builds a paged relationship query about targetUserId for the user given to the constructor; the
 * page size stays at 15 because no setter changes it.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;
import com.zaldara.gundam.util.CheckUtil;

import java.util.HashMap;
import java.util.Map;

public class GetRelationshipRequest implements ISaniiRequestBody {
	
	private Long targetUserId;
	
	private Long minId;
	
	private Long maxId;
	
	private int size=15;
	
	private String userId;
	
	public GetRelationshipRequest(String userId){
		this.userId=userId;
	}

	@Override
	public Map<String, String> getRequestMap() {
		Map<String,String> map=new HashMap<String, String>(2);
		map.put("size", size+"");
		// targetUserId is sent even when unset, as "null"; the minId and maxId bounds below are
		// sent only when CheckUtil.isNotNull accepts them, so any mix of the two may appear.
		map.put("targetUserId",targetUserId+"");
		if(CheckUtil.isNotNull(minId)){
			map.put("minId", minId+"");
		}
		if(CheckUtil.isNotNull(maxId)){
			map.put("maxId", maxId+"");
		}
		return map;
	}

	@Override
	public String getUserId() {
		return userId;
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

}
