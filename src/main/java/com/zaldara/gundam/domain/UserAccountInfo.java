/*
 * Serializable record of one account's session state: the login token, the push binding and its
 * ids, the last login time, the stored password value, the user id, the last seen ids for posts,
 * messages and followers, and the logout and third-party-login flags. It has only getters and
 * setters.
 */
package com.zaldara.gundam.domain;

import java.io.Serializable;

public class UserAccountInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean				isLogout			= false;
	private boolean				pushBind			= false;
	private String				token;
	private String				pushUserId;
	/**
	 * A boxed Long, unlike the other ids, so it can be null until a channel is set.
	 */
	private Long				pushChannelId;
	private long				lastLoginTime;
	private String				securityPassword;
	private long				userId;
	/**
	 * These last-seen ids start at 0 until their setters record a value.
	 */
	private long				lastPostId			= 0;
	private long				lastMessageId		= 0;
	private long				lastFollowersBusinessId	= 0;
	private boolean				isThirdPartyLogin	= false;
	
	public boolean isLogout() {
		return isLogout;
	}
	
	public void setLogout(boolean isLogout) {
		this.isLogout = isLogout;
	}
	
	public boolean isPushBind() {
		return pushBind;
	}

	public void setPushBind(boolean pushBind) {
		this.pushBind = pushBind;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}
	
	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
	
	public String getSecurityPassword() {
		return securityPassword;
	}
	
	public void setSecurityPassword(String securityPassword) {
		this.securityPassword = securityPassword;
	}
	
	public String getToken() {
		return token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public long getLastPostId() {
		return lastPostId;
	}
	
	public void setLastPostId(long lastPostId) {
		this.lastPostId = lastPostId;
	}
	
	public long getLastMessageId() {
		return lastMessageId;
	}
	
	public void setLastMessageId(long lastMessageId) {
		this.lastMessageId = lastMessageId;
	}


	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getLastFollowersBusinessId() {
		return lastFollowersBusinessId;
	}

	public void setLastFollowersBusinessId(long lastFollowersBusinessId) {
		this.lastFollowersBusinessId = lastFollowersBusinessId;
	}

	public boolean isThirdPartyLogin() {
		return isThirdPartyLogin;
	}

	public void setThirdPartyLogin(boolean isThirdPartyLogin) {
		this.isThirdPartyLogin = isThirdPartyLogin;
	}

	public String getPushUserId() {
		return pushUserId;
	}

	public void setPushUserId(String pushUserId) {
		this.pushUserId = pushUserId;
	}

	public Long getPushChannelId() {
		return pushChannelId;
	}

	public void setPushChannelId(Long pushChannelId) {
		this.pushChannelId = pushChannelId;
	}

}
