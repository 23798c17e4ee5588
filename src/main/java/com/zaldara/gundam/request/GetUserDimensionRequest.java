/*
 * Request body that sends targetUserId as its only parameter on behalf of userId; both ids are
 * fixed at construction and have no setters.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class GetUserDimensionRequest implements ISaniiRequestBody {
	
	private Long userId;
	
	private Long targetUserId;
	
	public GetUserDimensionRequest(Long userId,Long targetUserId){
		this.userId=userId;
		this.targetUserId=targetUserId;
	}
	
	@Override
	public String getUserId() {
		return userId+"";
	}

	@Override
	public Map<String, String> getRequestMap() {
		Map<String,String> map=new HashMap<String, String>(3);
		map.put("targetUserId", targetUserId+"");
		return map;
	}

}
