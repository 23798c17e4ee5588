package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the privileges of one type (for example "user") that belong to the business id bid.
 */
public class GetPrivilegeRequest implements ISaniiRequestBody {

	private String type;

	private long bid;

	private String userId;

	public GetPrivilegeRequest(String type, long bid, String userId) {
		this.type = type;
		this.bid = bid;
		this.userId = userId;
	}

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(2);
		map.put("type", type);
		map.put("bid", bid + "");
		return map;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	public String getType() {
		return type;
	}

	public long getBid() {
		return bid;
	}
}
