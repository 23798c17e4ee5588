/*
 * Requests a batch of invitation codes for the user given at construction. Only count goes into
 * the map. The id is turned into a string once, in the constructor, and getUserId returns that
 * string.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class ApplyInvitationCodeRequest implements ISaniiRequestBody {

	private String userId;// 用户id，必填。注意：是表示申请人的id
	private int count = 5;// 申请邀请码数量，默认是5个

	public ApplyInvitationCodeRequest(long userId) {
		super();
		this.userId = userId + "";
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Map<String, String> getRequestMap() {
		Map<String, String> params = new HashMap<String, String>(1);
		params.put("count", count + "");
		return params;
	}

	@Override
	public String getUserId() {
		return userId;
	}

}
