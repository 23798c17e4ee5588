package com.zaldara.gundam.domain;

/**
 * The push service's ids for this device, sent as baiduUserId and channelId.
 */
public class PushBind {
	
	private String pushUserId;
	private String pushChannelId;
	
	public String getPushUserId() {
		return pushUserId;
	}
	public void setPushUserId(String pushUserId) {
		this.pushUserId = pushUserId;
	}
	public String getPushChannelId() {
		return pushChannelId;
	}
	public void setPushChannelId(String pushChannelId) {
		this.pushChannelId = pushChannelId;
	}
}
