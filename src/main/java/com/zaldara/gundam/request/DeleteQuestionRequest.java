/*
 * Sends one question id in the body and the acting user's id through getUserId. Both are set by
 * setters, since the class has no constructor.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * 删除问题. questionId is always sent, as "null" when unset.
 */
public class DeleteQuestionRequest implements ISaniiRequestBody {

	private Long questionId;

	private Long userId;

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(1);
		// String concatenation turns questionId 1001 into "1001".
		map.put("questionId", questionId + "");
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
}
