/*
 * Request body fixed at construction that sends a task key for the given user; the constructor's
 * taskKey parameter is stored as key and sent unchanged, null included.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class IncreaseDailyTaskRewardRequest implements ISaniiRequestBody {
	
	private long userId;
	
	private String key;
	
	public IncreaseDailyTaskRewardRequest(long userId,String taskKey){
		this.userId=userId;
		this.key=taskKey;
	}

	@Override
	public Map<String, String> getRequestMap() {
		Map<String,String> map=new HashMap<String, String>(1);
		map.put("key", key);
		return map;
	}

	@Override
	public String getUserId() {
		return userId+"";
	}
}
