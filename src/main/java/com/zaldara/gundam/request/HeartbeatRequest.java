/*
 * Heartbeat request body that sends lastPostId, lastMessageId and lastFollowersBusinessId; all
 * three are primitive longs, so getRequestMap always sends three keys, each "0" when never set.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class HeartbeatRequest implements ISaniiRequestBody {
	private long lastPostId;
	private long lastMessageId;
	private long lastFollowersBusinessId;
	
	/** 用户id **/
    private long userId;
    
	/**
	 * The Long getter and setter box and unbox the long field, so passing null to setLastPostId
	 * throws NullPointerException; setUserId behaves the same way.
	 */
	public Long getLastPostId() {
		return lastPostId;
	}

	public void setLastPostId(Long lastPostId) {
		this.lastPostId = lastPostId;
	}

	@Override
	public String getUserId() {
		return userId+"";
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setLastMessageId(long lastMessageId) {
		this.lastMessageId = lastMessageId;
	}
	
	public long getLastMessageId() {
		return lastMessageId;
	}

	@Override
	public Map<String, String> getRequestMap() {
		Map<String,String> map=new HashMap<String, String>(1);
		map.put("lastPostId", lastPostId + "");
		map.put("lastMessageId", lastMessageId + "");
		map.put("lastFollowersBusinessId", lastFollowersBusinessId + "");
		return map;
	}

	public long getLastFollowersBusinessId() {
		return lastFollowersBusinessId;
	}

	public void setLastFollowersBusinessId(long lastFollowersBusinessId) {
		this.lastFollowersBusinessId = lastFollowersBusinessId;
	}

}
