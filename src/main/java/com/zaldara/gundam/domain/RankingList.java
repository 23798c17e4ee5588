package com.zaldara.gundam.domain;

import java.util.List;

/**
 * The top users of one ranking, how many users it holds and the current user's rank.
 */
public class RankingList {
	
	private int totalCount;
	private int myRank;
	private List<UserRanking> topList;
	
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public int getMyRank() {
		return myRank;
	}
	public void setMyRank(int myRank) {
		this.myRank = myRank;
	}
	public List<UserRanking> getTopList() {
		return topList;
	}
	public void setTopList(List<UserRanking> topList) {
		this.topList = topList;
	}
}
