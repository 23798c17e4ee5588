/*
 * Follows a single user. followingId is the only parameter, and the follower's id comes from
 * getUserId as the string passed to the constructor.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class FollowingRequest implements ISaniiRequestBody {

	// @userId 用户ID
	// @followingId 关注用户ID
	private Long followingId;
	private String userId;

	public FollowingRequest(String userId) {
		super();
		this.userId = userId;
	}

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(2);
		// An unset followingId becomes the text "null".
		map.put("followingId", followingId + "");
		return map;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	public Long getFollowingId() {
		return followingId;
	}

	public void setFollowingId(Long followingId) {
		this.followingId = followingId;
	}

}
