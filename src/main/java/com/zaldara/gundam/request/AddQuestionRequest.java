/*
 * Collects one new question through setters and builds its body in getRequestMap. productionId and
 * the five text fields are put every time. The three optional fields are each put only after their
 * own CheckUtil.isNotNull test. userId travels only through getUserId. analyze and
 * productionDetailList have setters but no getters, so they can be written but not read back.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;
import com.zaldara.gundam.util.CheckUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 出题. The question text and the four answers are always sent. imageKey, analyze and
 * productionDetailList are optional and sent only when CheckUtil.isNotNull passes them.
 */
public class AddQuestionRequest implements ISaniiRequestBody {

	private Long userId;

	private Long productionId;

	private String content;

	private String correctAnswer;

	private String wrongAnswer1;

	private String wrongAnswer2;

	private String wrongAnswer3;

	private String imageKey;

	/** 题目解析 **/
	private String analyze;

	/** 作品详情id,多个时以逗号分隔 **/
	private String productionDetailList;

	@Override
	public Map<String, String> getRequestMap() {
		// Sized for the nine keys the map can hold at most.
		Map<String, String> map = new HashMap<String, String>(10);
		// String concatenation turns productionId 42 into "42". The required fields are put even
		// when null.
		map.put("productionId", productionId + "");
		map.put("content", content);
		map.put("correctAnswer", correctAnswer);
		map.put("wrongAnswer1", wrongAnswer1);
		map.put("wrongAnswer2", wrongAnswer2);
		map.put("wrongAnswer3", wrongAnswer3);
		// When a check fails, that key is left out of the body entirely, unlike the required
		// fields above.
		if (CheckUtil.isNotNull(imageKey)) {
			map.put("imageKey", imageKey);
		}
		if (CheckUtil.isNotNull(analyze)) {
			map.put("analyze", analyze);
		}
		if (CheckUtil.isNotNull(productionDetailList)) {
			// The list is sent as one string, for example "3,7,12" for three production details,
			// with no splitting or checking here.
			map.put("productionDetailList", productionDetailList);
		}
		return map;
	}

	@Override
	public String getUserId() {
		return userId + "";
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getProductionId() {
		return productionId;
	}

	public void setProductionId(Long productionId) {
		this.productionId = productionId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCorrectAnswer() {
		return correctAnswer;
	}

	public void setCorrectAnswer(String correctAnswer) {
		this.correctAnswer = correctAnswer;
	}

	public String getWrongAnswer1() {
		return wrongAnswer1;
	}

	public void setWrongAnswer1(String wrongAnswer1) {
		this.wrongAnswer1 = wrongAnswer1;
	}

	public String getWrongAnswer2() {
		return wrongAnswer2;
	}

	public void setWrongAnswer2(String wrongAnswer2) {
		this.wrongAnswer2 = wrongAnswer2;
	}

	public String getWrongAnswer3() {
		return wrongAnswer3;
	}

	public void setWrongAnswer3(String wrongAnswer3) {
		this.wrongAnswer3 = wrongAnswer3;
	}

	public String getImageKey() {
		return imageKey;
	}

	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}

	public void setAnalyze(String analyze) {
		this.analyze = analyze;
	}

	public void setProductionDetailList(String productionDetailList) {
		this.productionDetailList = productionDetailList;
	}
}
