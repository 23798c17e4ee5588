/*
 * Builds the body of the create-dimension call. The constructor fixes the sender, the setters fill
 * the three body fields, and getRequestMap turns them into text on each call.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建次元. Name, description and join type are always sent; an unset join type goes as "null".
 */
public class AddDimensionRequest implements ISaniiRequestBody {

	private Long userId;

	private String dimensionName;

	private String description;

	private Integer joinType;

	/**
	 * userId is used only by getUserId and never enters the body.
	 */
	public AddDimensionRequest(Long userId) {
		this.userId = userId;
	}

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(3);
		// Name and description are put as they are, so a null value becomes a null map entry
		// rather than a missing key.
		map.put("dimensionName", dimensionName);
		map.put("description", description);
		// String concatenation turns an Integer 1 into the text "1".
		map.put("joinType", joinType + "");
		return map;
	}

	@Override
	public String getUserId() {
		return userId + "";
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
}
