/*
 * Stores one image as a plain bean whose three counts and burning flag are the same four values
 * ImageCount carries, so a fresh ImageCount can overwrite them field by field.
 */
package com.zaldara.gundam.domain;

/**
 * An image that can be burned, commented and reposted like a post. Instances live in EntityMap.
 */
public class Image {
	
	/**
	 * imageId is a primitive long, so an image never given an id reads 0.
	 */
	private long imageId;
	private String imageKey;
	private long userId;
	/**
	 * The three counts are long and read 0 until set.
	 */
	private long repostsCount;
	private long commentsCount;
	private long burningCount;
	private long created;
	/**
	 * Primitive, so an image never given a value reads as not burning.
	 */
	private boolean burning;
	
	public long getImageId() {
		return imageId;
	}
	public void setImageId(long imageId) {
		this.imageId = imageId;
	}
	public String getImageKey() {
		return imageKey;
	}
	public void setImageKey(String imageKey) {
		this.imageKey = imageKey;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public long getRepostsCount() {
		return repostsCount;
	}
	public void setRepostsCount(long repostsCount) {
		this.repostsCount = repostsCount;
	}
	public long getCommentsCount() {
		return commentsCount;
	}
	public void setCommentsCount(long commentsCount) {
		this.commentsCount = commentsCount;
	}
	public long getBurningCount() {
		return burningCount;
	}
	public void setBurningCount(long burningCount) {
		this.burningCount = burningCount;
	}
	public long getCreated() {
		return created;
	}
	public void setCreated(long created) {
		this.created = created;
	}
	public boolean isBurning() {
		return burning;
	}
	public void setBurning(boolean burning) {
		this.burning = burning;
	}
}
