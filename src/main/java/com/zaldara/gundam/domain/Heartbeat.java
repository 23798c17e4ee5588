/*
 * Carries one heartbeat's results as a plain bean: each setter stores its value as given and each
 * getter hands it back, with no checks or derived values.
 */
package com.zaldara.gundam.domain;

import java.util.List;

/**
 * What one heartbeat reports: new post and follower counts, the user's current counts, level and
 * strength, and new notices.
 */
public class Heartbeat {
	
	/**
	 * Primitive counts default to 0, so a count that was never set cannot be told apart from a
	 * real zero.
	 */
	private long newPostCount;
	private long newFollowersCount;
	private long lastPostId;
	/**
	 * userStrength and userLevel stay null until set, so readers must check for null before using
	 * them.
	 */
	private UserStrength userStrength;
	private UserLevel userLevel;
	/**
	 * setNotices keeps the caller's list itself, not a copy, so later changes to that list show
	 * through getNotices; it is null until set.
	 */
	private List<Notice> notices;
	private long postsCount;
	private long followingCount;
	private long followersCount;
	/**
	 * An int, unlike the other counts here, which are long.
	 */
	private int dailyTaskDoneCount;
	
	public long getNewPostCount() {
		return newPostCount;
	}
	public void setNewPostCount(long newPostCount) {
		this.newPostCount = newPostCount;
	}
	public long getNewFollowersCount() {
		return newFollowersCount;
	}
	public void setNewFollowersCount(long newFollowersCount) {
		this.newFollowersCount = newFollowersCount;
	}
	public long getLastPostId() {
		return lastPostId;
	}
	public void setLastPostId(long lastPostId) {
		this.lastPostId = lastPostId;
	}
	public UserStrength getUserStrength() {
		return userStrength;
	}
	public void setUserStrength(UserStrength userStrength) {
		this.userStrength = userStrength;
	}
	public UserLevel getUserLevel() {
		return userLevel;
	}
	public void setUserLevel(UserLevel userLevel) {
		this.userLevel = userLevel;
	}
	public List<Notice> getNotices() {
		return notices;
	}
	public void setNotices(List<Notice> notices) {
		this.notices = notices;
	}
	public long getPostsCount() {
		return postsCount;
	}
	public void setPostsCount(long postsCount) {
		this.postsCount = postsCount;
	}
	public long getFollowingCount() {
		return followingCount;
	}
	public void setFollowingCount(long followingCount) {
		this.followingCount = followingCount;
	}
	public long getFollowersCount() {
		return followersCount;
	}
	public void setFollowersCount(long followersCount) {
		this.followersCount = followersCount;
	}
	public int getDailyTaskDoneCount() {
		return dailyTaskDoneCount;
	}
	public void setDailyTaskDoneCount(int dailyTaskDoneCount) {
		this.dailyTaskDoneCount = dailyTaskDoneCount;
	}
}
