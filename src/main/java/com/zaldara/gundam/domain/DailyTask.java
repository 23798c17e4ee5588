/*
 * Plain data holder for one daily task, with a getter and setter per field and no logic between
 * them.
 */
package com.zaldara.gundam.domain;

public class DailyTask {
	
	/**
	 * status is kept as a String, not as a numeric code like increaseType.
	 */
	private String status;
	private String taskName;
	private String taskKey;
	private String processDescript;
	private String detailDescript;
	
	/**
	 * The same pair of types that IncreaseReward holds; the amount is a float, so fractions are
	 * kept.
	 */
	private int increaseType;
	private float increaseNum;
	
	private String icon;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getTaskKey() {
		return taskKey;
	}
	public void setTaskKey(String taskKey) {
		this.taskKey = taskKey;
	}
	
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
	public String getDetailDescript() {
		return detailDescript;
	}
	public void setDetailDescript(String detailDescript) {
		this.detailDescript = detailDescript;
	}
	public String getProcessDescript() {
		return processDescript;
	}
	public void setProcessDescript(String processDescript) {
		this.processDescript = processDescript;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
}
