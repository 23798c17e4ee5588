/*
 * Request body for leaving a dimension on behalf of the user from the constructor; dimensionId is
 * always sent, and targetUser is added only when CheckUtil.isNotNull accepts it.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;
import com.zaldara.gundam.util.CheckUtil;

import java.util.HashMap;
import java.util.Map;

public class LeaveDimensionRequest implements ISaniiRequestBody {
	
	private Long userId;
	
	private Long dimensionId;
	
	private Long targetUser;
	
	public LeaveDimensionRequest(Long userId){
		this.userId=userId;
	}
	
	@Override
	public Map<String, String> getRequestMap() {
		Map<String,String> map=new HashMap<String, String>(2);
		// An unset dimensionId is a null Long and goes out as "null".
		map.put("dimensionId",dimensionId+"");
		if(CheckUtil.isNotNull(targetUser)){
			map.put("targetUser",targetUser+"");
		}
		return map;
	}

	@Override
	public String getUserId() {
		// setUserId can replace the user given to the constructor, and this method reads whichever
		// value was set last.
		return userId+"";
	}

	public Long getTargetUser() {
		return targetUser;
	}

	public void setTargetUser(Long targetUser) {
		this.targetUser = targetUser;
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
}
