package com.zaldara.gundam.domain;

import java.io.Serializable;

/**
 * A user's level: its number and name, the experience needed for the next one, and the strength
 * limit and growth step that come with it.
 */
public class UserLevel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Integer level;
	private String name;
	private long needExperience;
	private int maxStrenth;
	private int stepTime;
	
	public Integer getLevel() {
		return level;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getNeedExperience() {
		return needExperience;
	}
	public void setNeedExperience(long needExperience) {
		this.needExperience = needExperience;
	}
	public int getMaxStrenth() {
		return maxStrenth;
	}
	public void setMaxStrenth(int maxStrenth) {
		this.maxStrenth = maxStrenth;
	}
	public int getStepTime() {
		return stepTime;
	}
	public void setStepTime(int stepTime) {
		this.stepTime = stepTime;
	}
}
