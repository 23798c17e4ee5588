/*
 * Builds the review body: questionId and result on every call, and reason only when it is set. The
 * reviewer's id goes through getUserId.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;
import com.zaldara.gundam.util.CheckUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 题目审核. result is 0 for pass and 1 for reject; reason is sent only when CheckUtil.isNotNull
 * passes it.
 */
public class ReviewQuestionRequest implements ISaniiRequestBody {

	private Long questionId;

	private Long userId;

	/**
	 * result is an int that defaults to 0, the value for pass, so it is sent as "0" unless
	 * setResult changes it.
	 */
	private int result;

	private String reason;

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(3);
		map.put("questionId", questionId + "");
		map.put("result", result + "");
		// When the check fails, the reason key is absent from the body.
		if (CheckUtil.isNotNull(reason)) {
			map.put("reason", reason);
		}
		return map;
	}

	@Override
	public String getUserId() {
		return userId + "";
	}

	public Long getQuestionId() {
		return questionId;
	}

	public void setQuestionId(Long questionId) {
		this.questionId = questionId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
