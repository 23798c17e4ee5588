/*
 * Serializable description of a post being published: its text, local picture paths, uploaded
 * picture keys, dimension, optional repost id and ult flag. It also links to the AddPostStatus
 * that tracks it. The retry count and status are transient, so they are not serialized and come
 * back as 0 and null.
 */
package com.zaldara.gundam.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostContent implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String text;
	private String[] picPath;
	private String userId;
	private List<String> picKeys;
	private long dimensionId;
	/**
	 * Boxed, so it can hold null.
	 */
	private Long repostId;
	
	
	/**
	 * 是否听乐
	 */
	private boolean ult;
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String[] getPicPath() {
		return picPath;
	}

	public void setPicPath(String[] picPath) {
		this.picPath = picPath;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	private transient int retryTimes;
	
	private transient AddPostStatus status;
	
	
	public PostContent() {
		super();
		
	}
	


	public List<String> getPicKeys() {
		// Created lazily, so callers always get a list they can add to, and the list returned is
		// the one stored here.
		if(picKeys == null){
			this.picKeys = new ArrayList<String>();
		}
		return picKeys;
	}



	public void setPicKeys(List<String> picKeys) {
		this.picKeys = picKeys;
	}



	public int getRetryTimes() {
		return retryTimes;
	}



	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}



	public AddPostStatus getStatus() {
		return status;
	}



	public void setStatus(AddPostStatus status) {
		this.status = status;
	}



	public long getDimensionId() {
		return dimensionId;
	}



	public void setDimensionId(long dimensionId) {
		this.dimensionId = dimensionId;
	}

	

	public boolean isUlt() {
		return ult;
	}

	public void setUlt(boolean ult) {
		this.ult = ult;
	}

	public Long getRepostId() {
		return repostId;
	}

	public void setRepostId(Long repostId) {
		this.repostId = repostId;
	}

	
}
