/*
 * Builds a paged post query for the user given at construction: size defaults to 15, and the
 * optional minPostId and maxPostId bounds go into the parameter map only when set.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;
import com.zaldara.gundam.util.CheckUtil;

import java.util.HashMap;
import java.util.Map;

public class GetPostRequest implements ISaniiRequestBody {

	private Long maxPostId;
	
	private Long minPostId;
	
	private Integer size=15;
	
	private String userId;
	
	public GetPostRequest(String userId) {
		this.userId=userId;
	}

	public Long getMaxPostId() {
		return maxPostId;
	}

	public void setMaxPostId(Long maxPostId) {
		this.maxPostId = maxPostId;
	}

	public Long getMinPostId() {
		return minPostId;
	}

	public void setMinPostId(Long minPostId) {
		this.minPostId = minPostId;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public Map<String, String> getRequestMap() {
		Map<String,String> map=new HashMap<String, String>(2);
		map.put("size", size+"");
		// Each bound is checked on its own, so either, both or neither may be sent; "size" is
		// always present, and a size set to null would be sent as the text "null".
		if(CheckUtil.isNotNull(minPostId)){
			map.put("minPostId", minPostId+"");
		}
		if(CheckUtil.isNotNull(maxPostId)){
			map.put("maxPostId", maxPostId+"");
		}
		return map;
	}
}
