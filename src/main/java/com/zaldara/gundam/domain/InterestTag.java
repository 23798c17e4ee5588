/*
 * Holds one interest tag as a plain serializable bean whose getters and setters read and write the
 * fields directly.
 */
package com.zaldara.gundam.domain;

import java.io.Serializable;

/**
 * An interest tag of a user, with its type and weight.
 */
public class InterestTag implements Serializable {

	/**
	 * Fixed so serialized tags stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	
	private long id;
	private String name;
	private int type;
	private int weight;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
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
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
}
