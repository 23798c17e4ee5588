/*
 * Sends several ids to follow at once. They are held in followSomeIds and sent under the key
 * "followingIds". The user id is turned into a string once, at construction.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class FollowSomeRequest implements ISaniiRequestBody {

	// @userId 用户ID
	// @followingIds 关注的用户IDs（用","分隔的字符串)
	private String followSomeIds;
	private String userId;

	public FollowSomeRequest(long userId) {
		super();
		this.userId = userId + "";

	}

	public String getFollowSomeIds() {
		return followSomeIds;
	}

	public void setFollowSomeIds(String followSomeIds) {
		this.followSomeIds = followSomeIds;
	}

	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(1);
		// There is no concatenation here, so an unset followSomeIds is stored as a null value
		// rather than the text "null".
		map.put("followingIds", followSomeIds);
		return map;
	}

	@Override
	public String getUserId() {
		return userId;
	}

}
