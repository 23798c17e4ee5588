/*
 * Holds one part of a production as a plain serializable bean with direct getters and setters and
 * no checks.
 */
package com.zaldara.gundam.domain;

import java.io.Serializable;

/**
 * One part of a production (see ProductionDetailTypeEnum for the types) and its weight.
 */
public class ProductionDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private long id;
	private int weight;
	/**
	 * productionId is stored as given; nothing here checks it against a Production.
	 */
	private long productionId;
	/**
	 * isWatched and status are ints rather than booleans, and this class gives them no fixed set
	 * of values.
	 */
	private int isWatched;
	private int status;
	private String name;
	private int type;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	public long getProductionId() {
		return productionId;
	}
	public void setProductionId(long productionId) {
		this.productionId = productionId;
	}
	public int getIsWatched() {
		return isWatched;
	}
	public void setIsWatched(int isWatched) {
		this.isWatched = isWatched;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
