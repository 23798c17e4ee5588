/*
 * Serializable strength value that combines a whole base amount with a fractional grown amount;
 * the other fields are stored and returned as set.
 */
package com.zaldara.gundam.domain;

import java.io.Serializable;

public class UserStrength implements Serializable {
    private static final long serialVersionUID = 1L;
    private long strength;
    private long lastGrowthTime;
    private float growthStrength;
	private long maxStrength;
	private int stepTime;
    
    public long getStrength() {
		return strength;
	}

	public void setStrength(long strength) {
		this.strength = strength;
	}

	public long getLastGrowthTime() {
		return lastGrowthTime;
	}

	public void setLastGrowthTime(long lastGrowthTime) {
		this.lastGrowthTime = lastGrowthTime;
	}
	
	public int getStepTime() {
		return stepTime;
	}

	public void setStepTime(int stepTime) {
		this.stepTime = stepTime;
	}

	public long getMaxStrength() {
		return maxStrength;
	}

	public void setMaxStrength(long maxStrength) {
		this.maxStrength = maxStrength;
	}

	/**
	 * Adds the float growth to the base, so strength 10 with growth 2.5 gives 12.5. maxStrength is
	 * not applied here, so the result is not capped.
	 */
	public float getCurrentStrength(){
    	return strength + growthStrength;
    }

	public float getGrowthStrength() {
		return growthStrength;
	}

	public void setGrowthStrength(float growthStrength) {
		this.growthStrength = growthStrength;
	}

}
