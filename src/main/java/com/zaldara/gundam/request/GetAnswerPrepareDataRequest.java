/*
 * Fetches the preparation data for answering one production. productionId is the only parameter,
 * and both ids are fixed at construction in package-private fields.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class GetAnswerPrepareDataRequest implements ISaniiRequestBody {

	long userId;

	long productionId;

	public GetAnswerPrepareDataRequest(long userId, long productionId) {
		super();
		this.userId = userId;
		this.productionId = productionId;
	}

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(1);
		map.put("productionId", productionId + "");
		return map;
	}

	@Override
	public String getUserId() {
		return userId + "";
	}

}
