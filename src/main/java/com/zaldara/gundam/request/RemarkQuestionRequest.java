/*
 * Sends a question id and a remark value in the body. The user id is returned separately by
 * getUserId.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * 标记问题. good carries the remark type chosen by the user.
 */
public class RemarkQuestionRequest implements ISaniiRequestBody {

	private Long questionId;

	private Long userId;

	/**
	 * good is a primitive int, so it defaults to 0 and is sent as "0" when setGood is never
	 * called.
	 */
	private int good;

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(2);
		map.put("questionId", questionId + "");
		map.put("good", good + "");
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

	public void setGood(int good) {
		this.good = good;
	}
}
