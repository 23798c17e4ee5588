/*
 * Collects third-party sign-in details into a parameter map: uid, access token, type, device, file
 * length, nickname and share type, plus two push binding ids when a PushBind is set. getUserId
 * returns the fixed text "0" whatever the fields hold, so this request is not tied to a stored
 * user id.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.domain.PushBind;
import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class ThirdPartyRegisterRequest implements ISaniiRequestBody{
	private  String uid;
	private String accessToken;
	private PushBind pushBind;
	private String _st;
	private int type;
	private String device;
	long fileLength;
	private String nickName;
	private int shareType;
	
	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(3);
		map.put("uid",uid);
		map.put("accessToken", accessToken);
		map.put("type", type + "");
		// The two push keys are present only when setPushBind was given a non-null value;
		// otherwise the map leaves them out.
		if (pushBind != null) {
			map.put("baiduUserId", pushBind.getPushUserId());
			map.put("channelId", pushBind.getPushChannelId());
		}
		
		map.put("device", device);
		// Numeric fields are concatenated into text, so a fileLength, type or shareType that was
		// never set is sent as "0".
		map.put("fileLength", fileLength + "");

		map.put("nickName", nickName);
		map.put("shareType", shareType + "");
		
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

	public String get_st() {
		return _st;
	}

	public void set_st(String _st) {
		this._st = _st;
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

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}
	
}
