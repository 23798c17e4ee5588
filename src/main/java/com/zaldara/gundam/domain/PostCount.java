/*
 * Carries one post's refreshed counts as a plain bean, with no logic of its own.
 */
package com.zaldara.gundam.domain;

/**
 * Fresh counts of one post, copied onto the cached post by EntityMap.updatePostCount.
 */
public class PostCount {
	
	/**
	 * postId picks the post these counts belong to; unlike ImageCount, there is no burning flag
	 * here.
	 */
	private long postId;
	private long burningCount;
	private long commentsCount;
	private long repostsCount;
	
	public long getPostId() {
		return postId;
	}
	public void setPostId(long postId) {
		this.postId = postId;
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
}
