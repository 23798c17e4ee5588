package com.zaldara.gundam.request;

import com.zaldara.gundam.domain.PushBind;
import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * Login by a third-party account (type 1 Sina, 2 QQ, 3 WeChat). The user id is not known before
 * login, so getUserId always returns "0".
 */
public class ThirdPartyLoginLoginRequest implements ISaniiRequestBody {

	private String uid;

	private String accessToken;

	private int type;

	private String device;

	private PushBind pushBind;

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(6);
		map.put("uid", uid);
		map.put("accessToken", accessToken);
		map.put("type", type + "");
		map.put("device", device);
		// The push keys are left out entirely when no PushBind is set.
		if (pushBind != null) {
			map.put("baiduUserId", pushBind.getPushUserId());
			map.put("channelId", pushBind.getPushChannelId());
		}
		return map;
	}

	@Override
	public String getUserId() {
		return "0";
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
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

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public PushBind getPushBind() {
		return pushBind;
	}

	public void setPushBind(PushBind pushBind) {
		this.pushBind = pushBind;
	}
}
