package com.zaldara.gundam.domain;

import java.util.List;

/**
 * What the production detail screen shows besides the production: its latest comments, the
 * comment and master counts and the top users.
 */
public class ProductionDetailInfo {
	
	private long commentCount;
	private Production production;
	private List<Comment> commentList;
	private List<User> topUser;
	private long masterCount;
	
	public long getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(long commentCount) {
		this.commentCount = commentCount;
	}
	public Production getProduction() {
		return production;
	}
	public void setProduction(Production production) {
		this.production = production;
	}
	public List<Comment> getCommentList() {
		return commentList;
	}
	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}
	public List<User> getTopUser() {
		return topUser;
	}
	public void setTopUser(List<User> topUser) {
		this.topUser = topUser;
	}
	public long getMasterCount() {
		return masterCount;
	}
	public void setMasterCount(long masterCount) {
		this.masterCount = masterCount;
	}
}
