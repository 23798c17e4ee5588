/*
 * Groups the data for one user's detail view in a single bean, with one getter and one setter per
 * field. Nothing is computed, copied or checked, so each field holds exactly what its setter last
 * received and stays null until then. Any caller can fill the fields in any order.
 */
package com.zaldara.gundam.domain;

import java.util.List;

/**
 * Everything the user detail screen loads at once: the user, dimensions, latest post,
 * productions, tags and strength.
 */
public class UserDetail {
	
	private User user;
	private List<Dimension> dimensions;
	private Post post;
	private List<Production> productions;
	/**
	 * interestTags and myselfTags hold the same element type but are separate lists, filled and
	 * read through their own setter and getter.
	 */
	private List<InterestTag> interestTags;
	private List<InterestTag> myselfTags;
	private UserStrength userStrength;
	/**
	 * A single text, kept apart from the tag lists.
	 */
	private String interestDescription;
	
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public List<Dimension> getDimensions() {
		return dimensions;
	}
	public void setDimensions(List<Dimension> dimensions) {
		this.dimensions = dimensions;
	}
	public Post getPost() {
		return post;
	}
	public void setPost(Post post) {
		this.post = post;
	}
	public List<Production> getProductions() {
		return productions;
	}
	public void setProductions(List<Production> productions) {
		this.productions = productions;
	}
	public List<InterestTag> getInterestTags() {
		return interestTags;
	}
	public void setInterestTags(List<InterestTag> interestTags) {
		this.interestTags = interestTags;
	}
	public List<InterestTag> getMyselfTags() {
		return myselfTags;
	}
	public void setMyselfTags(List<InterestTag> myselfTags) {
		this.myselfTags = myselfTags;
	}
	public UserStrength getUserStrength() {
		return userStrength;
	}
	public void setUserStrength(UserStrength userStrength) {
		this.userStrength = userStrength;
	}
	public String getInterestDescription() {
		return interestDescription;
	}
	public void setInterestDescription(String interestDescription) {
		this.interestDescription = interestDescription;
	}
}
