/*
 * Asks for the counters of the images whose ids are held in imageIds, a single string sent as is.
 * The user id is given at construction and can be replaced with setUserId.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class GetImageCounterRequest implements ISaniiRequestBody {
	private Long userId;
	private String imageIds;

	public GetImageCounterRequest(Long userId) {
		this.userId = userId;
	}

	@Override
	public String getUserId() {
		return userId + "";
	}

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(3);
		// The + "" turns an unset imageIds into the text "null".
		map.put("imageIds", imageIds + "");
		return map;
	}

	public String getImageIds() {
		return imageIds;
	}

	public void setImageIds(String imageIds) {
		this.imageIds = imageIds;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
