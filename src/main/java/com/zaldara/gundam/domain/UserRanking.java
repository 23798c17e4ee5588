/*
 * A plain bean for one ranking row. score and firstTime are primitive ints, so they read 0 until
 * set, and user stays null until set.
 */
package com.zaldara.gundam.domain;

/**
 * One user's entry in a RankingList.
 */
public class UserRanking {
	
	private int score;
	private int firstTime;
	private User user;
	
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getFirstTime() {
		return firstTime;
	}
	public void setFirstTime(int firstTime) {
		this.firstTime = firstTime;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
}
