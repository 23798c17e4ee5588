package com.zaldara.gundam.domain;

import java.io.Serializable;

/**
 * One part of the production in an AnswerConfig: its weight, the weight the user got and its type.
 */
public class AnswerConfigDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private long productionDetailId;
	private String productionDetailName;
	private int totalWeight;
	private int getWeight;
	private int type;
	private int status;
	
	public long getProductionDetailId() {
		return productionDetailId;
	}
	public void setProductionDetailId(long productionDetailId) {
		this.productionDetailId = productionDetailId;
	}
	public String getProductionDetailName() {
		return productionDetailName;
	}
	public void setProductionDetailName(String productionDetailName) {
		this.productionDetailName = productionDetailName;
	}
	public int getTotalWeight() {
		return totalWeight;
	}
	public void setTotalWeight(int totalWeight) {
		this.totalWeight = totalWeight;
	}
	/**
	 * The accessor names follow the JavaBean pattern for the field getWeight.
	 */
	public int getGetWeight() {
		return getWeight;
	}
	public void setGetWeight(int getWeight) {
		this.getWeight = getWeight;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
