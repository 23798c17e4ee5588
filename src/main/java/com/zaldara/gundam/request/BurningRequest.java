/*
 * Targets a post, a comment or an image by a single id. The type chosen at construction decides
 * which parameter name carries that id.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class BurningRequest implements ISaniiRequestBody {

	public static final int POST = 1;
	public static final int COMMENT = 2;
	public static final int IMAGE = 3;

	// @userId 用户ID
	// @postId 帖子ID
	private long userId;
	private long businessId;
	private int type;

	public BurningRequest(long userId, long businessId, int type) {
		super();
		this.userId = userId;
		this.businessId = businessId;
		this.type = type;
	}

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(1);
		// type picks the key: for COMMENT with businessId 42 the map is {"commentId": "42"}. A
		// type other than POST, COMMENT or IMAGE yields an empty map.
		switch (type) {
		case POST:
			map.put("postId", businessId + "");
			break;
		case COMMENT:
			map.put("commentId", businessId + "");
			break;
		case IMAGE:
			map.put("imageId", businessId + "");
			break;
		}
		return map;
	}

	@Override
	public String getUserId() {
		return userId + "";
	}
}
