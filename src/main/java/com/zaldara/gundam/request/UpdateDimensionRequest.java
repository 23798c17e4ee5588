/*
 * Builds an update for a dimension. dimensionId is always sent, while name, description and join
 * type are added only when CheckUtil.isNotNull accepts them, so the map lists just the fields the
 * caller chose to change.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;
import com.zaldara.gundam.util.CheckUtil;

import java.util.HashMap;
import java.util.Map;

public class UpdateDimensionRequest implements ISaniiRequestBody{
	private long userId;
	private long dimensionId;
	private String dimensionName;
	private String description;
	private Integer joinType;


	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(2);
		// dimensionId is a primitive long, so an id that was never set is sent as "0".
		map.put("dimensionId", dimensionId + "");
		if(CheckUtil.isNotNull(dimensionName)){
			map.put("dimensionName",dimensionName);
		}
		
		if(CheckUtil.isNotNull(description)){
			map.put("description", description);
		}
		
		// joinType is an Integer, and once it is accepted it is sent as its decimal text, for
		// example 2 becomes "2".
		if(CheckUtil.isNotNull(joinType)){
			map.put("joinType", joinType + "");
		}
		return map;
	}

	@Override
	public String getUserId() {
		// userId is also a primitive long, so it reads "0" unless setUserId was called first.
		return userId + "";
	}
	
	public long getDimensionId() {
		return dimensionId;
	}

	public void setDimensionId(long dimensionId) {
		this.dimensionId = dimensionId;
	}

	public String getDimensionName() {
		return dimensionName;
	}

	public void setDimensionName(String dimensionName) {
		this.dimensionName = dimensionName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getJoinType() {
		return joinType;
	}

	public void setJoinType(Integer joinType) {
		this.joinType = joinType;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
	
}
