/*
 * Registration request body built entirely by its constructor: getRequestMap sends the account
 * under "email", along with nickName, password, invitationCode, version and device, adds both push
 * binding ids when a PushBind is present, and reports user id "0".
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.domain.PushBind;
import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class RegisterRequest implements ISaniiRequestBody {
	
	private String account;
	
	private String password;
	
	private String nickName;
	
	private String invitationCode;
	
	private String version;
	
	private String device;
	
	private PushBind pushBind;
	
	/**
	 * The parameter order differs from the field order, with nickName before password, so swapping
	 * those two string arguments at a call site still compiles.
	 */
	public RegisterRequest(String account, String nickName, String password,String invitationCode,String version,String device,PushBind pushBind) {
    	this.account=account;
    	this.nickName=nickName;
		this.password=password;
		this.invitationCode=invitationCode;
		this.version=version;
		this.device=device;
		this.pushBind=pushBind;
	}


	public String getPassword() {
		return password;
	}

	@Override
	public Map<String, String> getRequestMap() {
		Map<String,String> map=new HashMap<String, String>(4);
		map.put("email", account);
		map.put("nickName", nickName);
		map.put("password", password);
		map.put("invitationCode", invitationCode);
		map.put("version", version);
		map.put("device", device);
		if(pushBind!=null){
			map.put("baiduUserId", pushBind.getPushUserId());
			map.put("channelId", pushBind.getPushChannelId());
		}
		return map;
	}

	@Override
	public String getUserId() {
		return 0+"";
	}

}
