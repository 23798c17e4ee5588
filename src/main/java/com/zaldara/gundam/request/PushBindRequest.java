/*
 * Request body fixed at construction that binds push ids to a user: getRequestMap sends
 * baiduUserId and channelId, and getUserId returns the given user id string unchanged.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class PushBindRequest implements ISaniiRequestBody {

	private String userId;
	
	/** 推送用ID **/
    private String baiduUserId;
    /** 推送用channel **/
    private String channelId;
    
    public PushBindRequest(String userId, String baiduUserId, String channelId) {
    	this.userId=userId;
		this.baiduUserId=baiduUserId;
		this.channelId=channelId;
	}
	
	@Override
	public Map<String, String> getRequestMap() {
		Map<String,String> map=new HashMap<String, String>(2);
		// Null ids are stored as null map values rather than the text "null", because no
		// concatenation is applied.
		map.put("baiduUserId", baiduUserId);
		map.put("channelId", channelId);
		return map;
	}

	@Override
	public String getUserId() {
		return userId;
	}

}
