/*
 * Holds one production and its list of parts as a plain serializable bean; each setter stores its
 * value as given and each getter returns it, so any totals must be filled in by the caller.
 */
package com.zaldara.gundam.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A production (an anime, comic or novel) with its parts. weight is the total weight of the
 * parts, getWeight the part the user has earned and level the user's level in it.
 */
public class Production implements Serializable {

	/**
	 * Fixed so cached productions still deserialize after compatible changes; a new value makes
	 * old copies fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	private long id;
	private String name;
	private String author;
	private String formString;
	private String typeString;
	private String sourceString;
	private String introduction;
	private String imageKey;
	/**
	 * weight and getWeight are stored separately; nothing here checks that getWeight stays at or
	 * below weight, or that weight equals the sum of the weights in detailList.
	 */
	private int weight;
	private int getWeight;
	private int status;
	/**
	 * Serializing a production also writes this list, so the list object itself must be
	 * serializable; it is kept as passed, not copied, and is null until set.
	 */
	private List<ProductionDetail> detailList;
	private long businessId;
	/**
	 * Boxed, so it is null until set and must be checked before unboxing.
	 */
	private Integer level;
	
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
	public void setAuthor(String author) {
		this.author = author;
	}
	public void setFormString(String formString) {
		this.formString = formString;
	}
	public String getTypeString() {
		return typeString;
	}
	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}
	public String getSourceString() {
		return sourceString;
	}
	public void setSourceString(String sourceString) {
		this.sourceString = sourceString;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getImageKey() {
		return imageKey;
	}
	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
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
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public List<ProductionDetail> getDetailList() {
		return detailList;
	}
	public void setDetailList(List<ProductionDetail> detailList) {
		this.detailList = detailList;
	}
	public long getBusinessId() {
		return businessId;
	}
	public void setBusinessId(long businessId) {
		this.businessId = businessId;
	}
	public Integer getLevel() {
		return level;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
}
