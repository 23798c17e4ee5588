/*
 * Sends one tag id string as the only request parameter and returns the user id as text through
 * getUserId.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class SelectTagsRequest implements ISaniiRequestBody {

private long userId;
private String tagIds;

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(1);
		// tagIds goes into the map without conversion, so it holds whatever string was last passed
		// to setTagIds.
		map.put("tagIds", tagIds);
		return map;
	}

	@Override
	public String getUserId() {
			return userId + "";
	}

	public String getTagIds() {
		return tagIds;
	}

	public void setTagIds(String tagIds) {
		this.tagIds = tagIds;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

}
