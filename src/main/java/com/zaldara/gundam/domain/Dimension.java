/*
 * Holds one interest group as a plain bean: every getter returns its field as stored and every
 * setter overwrites it, with no checks, copies or derived values, so whatever a caller sets is
 * exactly what later readers get.
 */
package com.zaldara.gundam.domain;

import java.io.Serializable;

/**
 * An interest group ("dimension") created by userId. join tells whether the current user is a
 * member; joinType is a DimensionJoinTypeEnum type. Cached by CurrentUser.
 */
public class Dimension implements Serializable {

	/**
	 * Fixed at 1 so cached instances written earlier still deserialize after compatible field
	 * changes; changing it makes those copies fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The id and the two counts are boxed, so they stay null until set, and unboxing one of them
	 * while null throws NullPointerException.
	 */
	private Long dimensionId;
	private String name;
	private String description;
	private String icon;
	private Long memberCount;
	private Long postCount;
	private Long userId;
	private String userNickName;
	/**
	 * Primitive, so a dimension built without a setJoin call reads as not joined; joinType
	 * likewise reads 0 until set.
	 */
	private boolean join;
	private int joinType;
	
	public Long getDimensionId() {
		return dimensionId;
	}
	public void setDimensionId(Long dimensionId) {
		this.dimensionId = dimensionId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public Long getMemberCount() {
		return memberCount;
	}
	public void setMemberCount(Long memberCount) {
		this.memberCount = memberCount;
	}
	public Long getPostCount() {
		return postCount;
	}
	public void setPostCount(Long postCount) {
		this.postCount = postCount;
	}
	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public String getUserNickName() {
		return userNickName;
	}
	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}
	public boolean isJoin() {
		return join;
	}
	public void setJoin(boolean join) {
		this.join = join;
	}
	public int getJoinType() {
		return joinType;
	}
	public void setJoinType(int joinType) {
		this.joinType = joinType;
	}
}
