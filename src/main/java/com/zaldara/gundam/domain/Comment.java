package com.zaldara.gundam.domain;

import com.zaldara.gundam.EntityMap.EntityMap;

/**
 * A comment on a post, image or production (businessType), with an optional picture.
 */
public class Comment {
	
	private long commentId;
	private long businessId;
	private int businessType;
	private long userId;
	private String text;
	private String picKey;
	private long created;
	private long burningCount;
	private boolean burning;
	
	public long getCommentId() {
		return commentId;
	}
	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}
	public long getBusinessId() {
		return businessId;
	}
	public void setBusinessId(long businessId) {
		this.businessId = businessId;
	}
	public int getBusinessType() {
		return businessType;
	}
	public void setBusinessType(int businessType) {
		this.businessType = businessType;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	/**
	 * Looked up in EntityMap, where the comment authors are put when comments are parsed. Null
	 * when the author is not there.
	 */
	public User getUser() {
		return EntityMap.getUser(userId);
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getPicKey() {
		return picKey;
	}
	public void setPicKey(String picKey) {
		this.picKey = picKey;
	}
	public long getCreated() {
		return created;
	}
	public void setCreated(long created) {
		this.created = created;
	}
	public long getBurningCount() {
		return burningCount;
	}
	public void setBurningCount(long burningCount) {
		this.burningCount = burningCount;
	}
	public boolean isBurning() {
		return burning;
	}
	public void setBurning(boolean burning) {
		this.burning = burning;
	}
}
