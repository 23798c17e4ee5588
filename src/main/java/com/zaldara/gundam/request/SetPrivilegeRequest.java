/*
 * All five values are set in the constructor and have no setters. getRequestMap puts four of them
 * in the body, while getUserId returns userId as given.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the privilege pid of one type for the business id bid to value.
 */
public class SetPrivilegeRequest implements ISaniiRequestBody {

	private String type;

	private int pid;

	private long bid;

	private int value;

	private String userId;

	public SetPrivilegeRequest(String type, int pid, long bid, int value, String userId) {
		this.type = type;
		this.pid = pid;
		this.bid = bid;
		this.value = value;
		this.userId = userId;
	}

	@Override
	public Map<String, String> getRequestMap() {
		// The numbers are turned into text, so pid 2, bid 55 and value 3 are sent as "2", "55" and
		// "3". type is put as given.
		Map<String, String> map = new HashMap<String, String>(4);
		map.put("type", type);
		map.put("pid", pid + "");
		map.put("bid", bid + "");
		map.put("value", value + "");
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

	public int getValue() {
		return value;
	}
}
