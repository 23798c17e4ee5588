/*
 * Plain data holder for a reward increase: its type and amount, the current value and level, and a
 * nested UserLevel object, each with only a getter and setter.
 */
package com.zaldara.gundam.domain;

public class IncreaseReward {
	private int increaseType;
	private float increaseNum; 
	/**
	 * Both amounts are floats, so values with fractions are kept as they are.
	 */
	private float currentNum;
	private int currentLevel;
	private UserLevel userLevel;
	

	public int getIncreaseType() {
		return increaseType;
	}

	public void setIncreaseType(int increaseType) {
		this.increaseType = increaseType;
	}

	public float getIncreaseNum() {
		return increaseNum;
	}

	public void setIncreaseNum(float increaseNum) {
		this.increaseNum = increaseNum;
	}

	public float getCurrentNum() {
		return currentNum;
	}

	public void setCurrentNum(float currentNum) {
		this.currentNum = currentNum;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	public void setCurrentLevel(int currentLevel) {
		this.currentLevel = currentLevel;
	}

	public UserLevel getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(UserLevel userLevel) {
		this.userLevel = userLevel;
	}

}
