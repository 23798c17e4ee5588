/*
 * Request body reviewing one user's application to join a dimension on behalf of userId;
 * getRequestMap sends dimensionId, applyUserId, checkResult, rejectReason and noticeId on every
 * call.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class ReviewJoinDimensionRequest implements ISaniiRequestBody {
	
	private Long dimensionId;
	
	private Long applyUserId;
	
	/**
	 * This is a Boolean rather than a boolean, so an unset result is sent as "null" instead of
	 * "false".
	 */
	private Boolean checkResult;
	
	private String rejectReason;
	
	private Long userId;
	
	private long noticeId;

	@Override
	public Map<String, String> getRequestMap() {
		Map<String,String> map=new HashMap<String, String>(7);
		map.put("dimensionId",dimensionId+"");
		map.put("applyUserId",applyUserId+"");
		map.put("checkResult",checkResult+"");
		// rejectReason is sent even when the application is approved; if unset, it becomes the
		// text "null" rather than an absent key.
		map.put("rejectReason",rejectReason+"");
		// noticeId is a primitive long, so an unset value is sent as "0".
		map.put("noticeId", noticeId + "");
		return map;
	}

	@Override
	public String getUserId() {
		return userId+"";
	}

	public Long getDimensionId() {
		return dimensionId;
	}

	public void setDimensionId(Long dimensionId) {
		this.dimensionId = dimensionId;
	}

	public Long getApplyUserId() {
		return applyUserId;
	}

	public void setApplyUserId(Long applyUserId) {
		this.applyUserId = applyUserId;
	}

	public Boolean getCheckResult() {
		return checkResult;
	}

	public void setCheckResult(Boolean checkResult) {
		this.checkResult = checkResult;
	}

	public String getRejectReason() {
		return rejectReason;
	}

	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public long getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(long noticeId) {
		this.noticeId = noticeId;
	}
}
