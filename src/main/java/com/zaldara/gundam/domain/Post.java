/*
 * Serializable post entity that also records its place in a Gallery through PositionHolder. Most
 * members are plain fields, but the author and the reposted post are resolved through EntityMap.
 * getUser looks the user up by userId on every call, and getRepost prefers the EntityMap entry for
 * the stored repost's id. The gallery position is transient, so it is not serialized and reads 0
 * after deserialization.
 */
package com.zaldara.gundam.domain;

import com.zaldara.gundam.EntityMap.EntityMap;
import com.zaldara.gundam.view.Gallery;

import java.io.Serializable;
import java.util.List;

public class Post implements Serializable, Gallery.PositionHolder {
	/**
	 * Serialized posts must carry this same value to be read back.
	 */
	private static final long serialVersionUID = 8L;

	private long postId;
	/**
	 * Boxed, so they can be null, unlike the primitive postId.
	 */
	private Long dimensionId;
	private Long rightGroupId;

	private int type;
	private long repostsCount;
	private long commentsCount;
	private long burningCount;
	private String text;
	private String picUrls;
	private String videoUrl; // 视频链接地址
	private String linkUrl; // 链接地址
	private long created;
	private long userId;
	/**
	 * Holds the reposted post as given; readers get it through getRepost, which may return a
	 * different instance.
	 */
	private Post repost;

	/**
	 * The values match DomainConstants.POST_ORIGINAL_TYPE_ORIGINAL and POST_ORIGINAL_TYPE_REPOST.
	 */
	private int originalType; // 原创转发类型标识,1: 原创，2:转发
	
	/**
	 * Integer rather than int, so an unset value stays null instead of 0.
	 */
	private Integer yn;
	
	private int initiativeSkillType; // 主动技能类型
	
	private List<User> nudgers;
	
	private String dimensionName;

	private boolean isBurning = false; // 判断是否点赞

	private User user2Cache;

	private transient int galleryPosition;
	
	

	public long getPostId() {
		return postId;
	}

	public void setPostId(long postId) {
		this.postId = postId;
	}

	public Long getDimensionId() {
		return dimensionId;
	}

	public void setDimensionId(Long dimensionId) {
		this.dimensionId = dimensionId;
	}

	public Long getRightGroupId() {
		return rightGroupId;
	}

	public void setRightGroupId(Long rightGroupId) {
		this.rightGroupId = rightGroupId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getRepostsCount() {
		return repostsCount;
	}

	public void setRepostsCount(long repostsCount) {
		this.repostsCount = repostsCount;
	}

	public long getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(long commentsCount) {
		this.commentsCount = commentsCount;
	}

	public long getBurningCount() {
		return burningCount;
	}

	public void setBurningCount(long burningCount) {
		this.burningCount = burningCount;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPicUrls() {
		return picUrls;
	}

	public void setPicUrls(String picUrls) {
		this.picUrls = picUrls;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public Post getRepost() {
		if (repost == null)
			return null;
		// Looks up by the stored repost's id and falls back to the stored object when EntityMap
		// has no entry.
		Post fullPost = EntityMap.getPost(repost.getPostId());
		return fullPost != null ? fullPost : repost;
	}

	public void setRepost(Post repost) {
		this.repost = repost;
	}

	public boolean isBurning() {
		return isBurning;
	}

	public void setBurning(boolean isBurning) {
		this.isBurning = isBurning;
	}

	public User getUser() {
		// No user is stored on the post for this call, unlike user2Cache, so the result depends
		// entirely on EntityMap holding this userId.
		return EntityMap.getUser(userId);
	}

	public User getUser2Cache() {
		return user2Cache;
	}
	public void setUser2Cache(User user) {
		user2Cache = user;
	}

	@Override
	public void setPosition(int position) {
		this.galleryPosition = position;
	}
	@Override
	public int getPosition() {
		return galleryPosition;
	}

	public int getOriginalType() {
		return originalType;
	}

	public void setOriginalType(int originalType) {
		this.originalType = originalType;
	}



	public int getInitiativeSkillType() {
		return initiativeSkillType;
	}

	public void setInitiativeSkillType(int initiativeSkillType) {
		this.initiativeSkillType = initiativeSkillType;
	}

	public List<User> getNudgers() {
		return nudgers;
	}

	public void setNudgers(List<User> nudgers) {
		this.nudgers = nudgers;
	}

	public String getDimensionName() {
		return dimensionName;
	}

	public void setDimensionName(String dimensionName) {
		this.dimensionName = dimensionName;
	}

	public Integer getYn() {
		return yn;
	}

	public void setYn(Integer yn) {
		this.yn = yn;
	}
	
	

}
