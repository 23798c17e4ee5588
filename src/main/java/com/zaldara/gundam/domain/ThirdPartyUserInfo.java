package com.zaldara.gundam.domain;

import java.io.Serializable;

/**
 * Account data returned by a third-party login, passed to the register screen in an intent. type
 * is 1, 2 or 3 for the three supported platforms.
 */
public class ThirdPartyUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String uid;
	private String name;
	private String profileImageUrl;
	private String accessToken;
	private int type;
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getProfileImageUrl() {
		return profileImageUrl;
	}
	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
