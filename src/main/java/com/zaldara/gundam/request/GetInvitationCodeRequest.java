/*
 * Lists a user's invitation codes page by page. Both pageSize and the minId cursor are always
 * sent.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class GetInvitationCodeRequest implements ISaniiRequestBody {
	private String userId;// 用户id，必填。注意：是表示申请人的id

	private int pageSize = 20;// 分页大小默认是20条
	/**
	 * Starts at 0, so a fresh request sends minId "0". Both paging fields are primitives, so
	 * neither key is ever left out of the map.
	 */
	private long minId = 0L;// 分页用的最小id

	public GetInvitationCodeRequest(long userId) {
		super();
		this.userId = userId + "";
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public long getMinId() {
		return minId;
	}

	public void setMinId(long minId) {
		this.minId = minId;
	}

	public Map<String, String> getRequestMap() {
		Map<String, String> params = new HashMap<String, String>(2);
		params.put("pageSize", pageSize + "");
		params.put("minId", minId + "");
		return params;
	}

	@Override
	public String getUserId() {
		return userId;
	}

}
