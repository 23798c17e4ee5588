/*
 * Serializable value holder for a production's answer and challenge setup and the current user's
 * standing in it, with one private field and a plain getter and setter per value. No method checks
 * or derives anything, and each getter returns exactly what its setter last stored. Numbers
 * default to zero and objects to null until they are set. The AnswerConfigDetail list and the
 * UserStrength object are held by reference and serialize along with this object.
 */
package com.zaldara.gundam.domain;

import java.io.Serializable;
import java.util.List;

public class AnswerConfig implements Serializable{

	/**
	 * Kept fixed so serialized instances stay readable after compatible changes; changing it makes
	 * earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private long productionId;
	private String productionName;
	private int totalWeight;
	private int challengeTimes;
	private int challengePoint;
	/**
	 * Stored and returned by reference, so changes made through getDetails() show up in this
	 * object; for default serialization to succeed, its elements must be serializable too.
	 */
	private List<AnswerConfigDetail> details;
	
	private int activityType;
	private String activityUrl;
	
	private int getWeight;
	private int strengthWeight;
	
	private int status;
	private String shareKey;
	private String imageKey;
	private int userProductionLevel;
	/**
	 * Held as a long, unlike totalWeight and the other weight fields, which are ints.
	 */
	private long userTotalWeight;
	/**
	 * The master and read groups mirror each other, each with a question count, a pass count and a
	 * strength requirement; masterChallengePassTime, declared below, exists only for the master
	 * group.
	 */
	private int masterChallengeQuestionNum;
	private int masterChallengePassNum;
	private int masterNeedStrength;
	private int readChallengeQuestionNum;
	private int readChallengePassNum;
	private int readNeedStrength;
	
	/**
	 * Nested object that is serialized with this config; it stays null until setUserStrength is
	 * called.
	 */
	private UserStrength userStrength;
	
	private int masterChallengePassTime;
	
	
	
	public int getReadChallengeQuestionNum() {
		return readChallengeQuestionNum;
	}

	public void setReadChallengeQuestionNum(int readChallengeQuestionNum) {
		this.readChallengeQuestionNum = readChallengeQuestionNum;
	}

	public int getReadChallengePassNum() {
		return readChallengePassNum;
	}

	public void setReadChallengePassNum(int readChallengePassNum) {
		this.readChallengePassNum = readChallengePassNum;
	}

	public int getReadNeedStrength() {
		return readNeedStrength;
	}

	public void setReadNeedStrength(int readNeedStrength) {
		this.readNeedStrength = readNeedStrength;
	}

	public int getMasterChallengeQuestionNum() {
		return masterChallengeQuestionNum;
	}

	public void setMasterChallengeQuestionNum(int masterChallengeQuestionNum) {
		this.masterChallengeQuestionNum = masterChallengeQuestionNum;
	}

	public int getMasterChallengePassNum() {
		return masterChallengePassNum;
	}

	public void setMasterChallengePassNum(int masterChallengePassNum) {
		this.masterChallengePassNum = masterChallengePassNum;
	}

	
	public int getMasterChallengePassTime() {
		return masterChallengePassTime;
	}

	public void setMasterChallengePassTime(int masterChallengePassTime) {
		this.masterChallengePassTime = masterChallengePassTime;
	}

	public int getMasterNeedStrength() {
		return masterNeedStrength;
	}

	public void setMasterNeedStrength(int masterNeedStrength) {
		this.masterNeedStrength = masterNeedStrength;
	}

	public int getStrengthWeight() {
		return strengthWeight;
	}

	public void setStrengthWeight(int strengthWeight) {
		this.strengthWeight = strengthWeight;
	}

	public int getChallengeTimes() {
		return challengeTimes;
	}

	public void setChallengeTimes(int challengeTimes) {
		this.challengeTimes = challengeTimes;
	}

	public long getProductionId() {
		return productionId;
	}

	public void setProductionId(long productionId) {
		this.productionId = productionId;
	}

	public int getTotalWeight() {
		return totalWeight;
	}

	public void setTotalWeight(int totalWeight) {
		this.totalWeight = totalWeight;
	}

	public int getChallengePoint() {
		return challengePoint;
	}

	public void setChallengePoint(int challengePoint) {
		this.challengePoint = challengePoint;
	}

	public String getProductionName() {
		return productionName;
	}

	public void setProductionName(String productionName) {
		this.productionName = productionName;
	}

	/**
	 * Getter for the field named getWeight, which is why the accessor repeats the prefix.
	 */
	public int getGetWeight() {
		return getWeight;
	}

	public void setGetWeight(int getWeight) {
		this.getWeight = getWeight;
	}

	public List<AnswerConfigDetail> getDetails() {
		return details;
	}

	public void setDetails(List<AnswerConfigDetail> details) {
		this.details = details;
	}

	public int getUserProductionLevel() {
		return userProductionLevel;
	}

	public void setUserProductionLevel(int userProductionLevel) {
		this.userProductionLevel = userProductionLevel;
	}

	public UserStrength getUserStrength() {
		return userStrength;
	}

	public void setUserStrength(UserStrength userStrength) {
		this.userStrength = userStrength;
	}

	public long getUserTotalWeight() {
		return userTotalWeight;
	}

	public void setUserTotalWeight(long userTotalWeight) {
		this.userTotalWeight = userTotalWeight;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getShareKey() {
		return shareKey;
	}

	public void setShareKey(String shareKey) {
		this.shareKey = shareKey;
	}

	public String getImageKey() {
		return imageKey;
	}

	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}

	public int getActivityType() {
		return activityType;
	}

	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}

	public String getActivityUrl() {
		return activityUrl;
	}

	public void setActivityUrl(String activityUrl) {
		this.activityUrl = activityUrl;
	}
}
