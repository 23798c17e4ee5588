/*
 * Login request body built entirely by its constructor: getRequestMap sends the account under the
 * "email" key, along with password, version and device, and adds the push binding ids when a
 * PushBind is given.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.domain.PushBind;
import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest implements ISaniiRequestBody {
	
	private String account;
	
	private String password;
	
	private String version;
	/** 设备信息 **/
	private String device;
	/** 百度推送绑定信息 **/
    private PushBind pushBind;
    
    public LoginRequest(String account, String password,String version,String device,PushBind pushBind) {
    	this.account=account;
		this.password=password;
		this.version=version;
		this.device=device;
		this.pushBind=pushBind;
	}
	
	@Override
	public Map<String, String> getRequestMap() {
		Map<String,String> map=new HashMap<String, String>(8);
		map.put("email", account);
		map.put("password", password);
		map.put("version", version);
		map.put("device", device);
		// Without a PushBind, the "baiduUserId" and "channelId" keys are left out entirely rather
		// than sent as null.
		if(pushBind!=null){
			map.put("baiduUserId", pushBind.getPushUserId());
			map.put("channelId", pushBind.getPushChannelId());
		}
		return map;
	}

	@Override
	public String getUserId() {
		// The user id is always the string "0", whatever account was supplied.
		return 0+"";
	}

}
