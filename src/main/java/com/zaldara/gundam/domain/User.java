/*
 * Holds one user's profile, counts and relations to the current user as a plain serializable bean.
 * The only constructor takes the id, so there is no no-argument way to create one; all other
 * fields start at null, false or 0 and are filled by setters that store values as given. Getters
 * return the stored objects themselves, so nothing is copied on the way in or out.
 */
package com.zaldara.gundam.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * A user's profile and counts. followHe says whether the current user follows this user,
 * followMe whether this user follows the current user. The counts are boxed and stay null until
 * set. Cached and passed in intents, so it is Serializable.
 */
public class User implements Serializable {

	/**
	 * Fixed so cached and intent-passed users still deserialize after compatible changes; a
	 * different value makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	private Long userId;
	private String email;
	private int emailStatus;
	private String nickName;
	private String userIcon;
	private String sign;
	private String city;
	private Integer sex;
	/**
	 * Date is mutable and the getters return the stored instance, so changing a returned Date
	 * changes this user too.
	 */
	private Date birthday;
	private Date cartoonday;
	/**
	 * level is a plain int and userLevel a separate object; nothing here keeps the two in step.
	 */
	private int level;
	/**
	 * Serializing a user also writes a non-null userLevel, so UserLevel must be serializable or
	 * writing fails with NotSerializableException.
	 */
	private UserLevel userLevel;
	private Long experience;
	private Long totalExperience;
	/**
	 * The boxed counts can be null, so unboxing one into a long without a check throws
	 * NullPointerException.
	 */
	private Long postsCount;
	private Long followersCount;
	private Long followingCount;
	private Long dimensionsCount;
	private Long masterCount;
	private Long questionCount;
	private Long watchPoint;
	/**
	 * likeRate is a primitive float and reads 0 until set.
	 */
	private float likeRate;
	/**
	 * Boolean, so null means not known yet; test with Boolean.TRUE.equals rather than unboxing,
	 * which throws NullPointerException on null.
	 */
	private Boolean followHe;
	private Boolean followMe;
	/**
	 * Primitive, so it reads false until set.
	 */
	private boolean blackHe;
	/**
	 * Position of this user in a paged list from the server, used as the next page's bound.
	 */
	private Long businessId;
	
	/**
	 * userId may be passed as null; nothing here rejects it.
	 */
	public User(Long userId) {
		this.userId = userId;
	}
	
	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setEmailStatus(int emailStatus) {
		this.emailStatus = emailStatus;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getUserIcon() {
		return userIcon;
	}
	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public Integer getSex() {
		return sex;
	}
	public void setSex(Integer sex) {
		this.sex = sex;
	}
	public Date getBirthday() {
		return birthday;
	}
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
	public Date getCartoonday() {
		return cartoonday;
	}
	public void setCartoonday(Date cartoonday) {
		this.cartoonday = cartoonday;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public UserLevel getUserLevel() {
		return userLevel;
	}
	public void setUserLevel(UserLevel userLevel) {
		this.userLevel = userLevel;
	}
	public Long getExperience() {
		return experience;
	}
	public void setExperience(Long experience) {
		this.experience = experience;
	}
	public void setTotalExperience(Long totalExperience) {
		this.totalExperience = totalExperience;
	}
	public Long getPostsCount() {
		return postsCount;
	}
	public void setPostsCount(Long postsCount) {
		this.postsCount = postsCount;
	}
	public Long getFollowersCount() {
		return followersCount;
	}
	public void setFollowersCount(Long followersCount) {
		this.followersCount = followersCount;
	}
	public Long getFollowingCount() {
		return followingCount;
	}
	public void setFollowingCount(Long followingCount) {
		this.followingCount = followingCount;
	}
	public Long getDimensionsCount() {
		return dimensionsCount;
	}
	public void setDimensionsCount(Long dimensionsCount) {
		this.dimensionsCount = dimensionsCount;
	}
	public Long getMasterCount() {
		return masterCount;
	}
	public void setMasterCount(Long masterCount) {
		this.masterCount = masterCount;
	}
	public Long getQuestionCount() {
		return questionCount;
	}
	public void setQuestionCount(Long questionCount) {
		this.questionCount = questionCount;
	}
	public Long getWatchPoint() {
		return watchPoint;
	}
	public void setWatchPoint(Long watchPoint) {
		this.watchPoint = watchPoint;
	}
	public float getLikeRate() {
		return likeRate;
	}
	public void setLikeRate(float likeRate) {
		this.likeRate = likeRate;
	}
	public Boolean getFollowHe() {
		return followHe;
	}
	public void setFollowHe(Boolean followHe) {
		this.followHe = followHe;
	}
	public Boolean getFollowMe() {
		return followMe;
	}
	public void setFollowMe(Boolean followMe) {
		this.followMe = followMe;
	}
	public boolean isBlackHe() {
		return blackHe;
	}
	public void setBlackHe(boolean blackHe) {
		this.blackHe = blackHe;
	}
	public Long getBusinessId() {
		return businessId;
	}
	public void setBusinessId(Long businessId) {
		this.businessId = businessId;
	}
}
