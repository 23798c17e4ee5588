/*
 * Carries one image's refreshed counts and burning flag as a plain bean, with no logic of its own.
 */
package com.zaldara.gundam.domain;

/**
 * Fresh counts of one image, copied onto the cached image by EntityMap.updateImageCount.
 */
public class ImageCount {
	
	/**
	 * imageId picks the image these counts belong to; it reads 0 when not set.
	 */
	private long imageId;
	private long burningCount;
	private long commentsCount;
	private long repostsCount;
	/**
	 * Unlike PostCount, this also carries the burning flag.
	 */
	private boolean burning;
	
	public long getImageId() {
		return imageId;
	}
	public void setImageId(long imageId) {
		this.imageId = imageId;
	}
	public long getBurningCount() {
		return burningCount;
	}
	public void setBurningCount(long burningCount) {
		this.burningCount = burningCount;
	}
	public long getCommentsCount() {
		return commentsCount;
	}
	public void setCommentsCount(long commentsCount) {
		this.commentsCount = commentsCount;
	}
	public long getRepostsCount() {
		return repostsCount;
	}
	public void setRepostsCount(long repostsCount) {
		this.repostsCount = repostsCount;
	}
	public boolean isBurning() {
		return burning;
	}
	public void setBurning(boolean burning) {
		this.burning = burning;
	}
}
