/*
 * Request body naming a production for review questions: getRequestMap sends productionId alone,
 * and the acting user travels separately through getUserId.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class GetReviewQuestionRequest implements ISaniiRequestBody {

	private Long productionId;
	
	private Long userId;
	
	@Override
	public Map<String, String> getRequestMap() {
		Map<String,String> map=new HashMap<String, String>(3);
		map.put("productionId", productionId+"");
		return map;
	}

	@Override
	public String getUserId() {
		// An unset userId is a null Long, so this returns the text "null" rather than null.
		return userId+"";
	}

	public Long getProductionId() {
		return productionId;
	}

	public void setProductionId(Long productionId) {
		this.productionId = productionId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
