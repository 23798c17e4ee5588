/*
 * Records the result of one answer attempt on a production and turns it into request parameters.
 * It also implements Serializable with a fixed serialVersionUID. The production details are sent
 * only for level 0.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AnswerSubmitRequest implements ISaniiRequestBody, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * correctNum and passNum are kept on the object, but getRequestMap never sends them.
     */
    private int level;
	private int correctNum;
	private long productionId;
	private String productionDetails;
	private String userAnswers;
	private boolean pass;
	private int point;

	private int passNum;// 通关数
	/**
	 * No constructor is declared, so this stays 0 unless setUserId is called.
	 */
	private long userId;

	// @productionId 作品ID
	// @userId 用户ID
	// @productionDetails 作品详情
	// @userAnswers 答案
	// @pass 是否通关

	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(5);
		// productionDetails is added only when level is 0. For any other level the key is absent
		// from the map.
		if (level == 0) {
			map.put("productionDetails", productionDetails);

		}
		map.put("level", level + "");
		map.put("productionId", productionId + "");
		map.put("userAnswers", userAnswers);
		map.put("pass", pass + "");
		// The point field is sent under the key "score", not "point".
		map.put("score", point + "");
		return map;
	}

	@Override
	public String getUserId() {
		return userId + "";
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getProductionId() {
		return productionId;
	}

	public void setProductionId(long productionId) {
		this.productionId = productionId;
	}

	public String getProductionDetails() {
		return productionDetails;
	}

	public void setProductionDetails(String productionDetails) {
		this.productionDetails = productionDetails;
	}

	public String getUserAnswers() {
		return userAnswers;
	}

	public void setUserAnswers(String userAnswers) {
		this.userAnswers = userAnswers;
	}

	public boolean isPass() {
		return pass;
	}

	public void setPass(boolean pass) {
		this.pass = pass;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getCorrectNum() {
		return correctNum;
	}

	public void setCorrectNum(int correctNum) {
		this.correctNum = correctNum;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getPassNum() {
		return passNum;
	}

	public void setPassNum(int passNum) {
		this.passNum = passNum;
	}

}
