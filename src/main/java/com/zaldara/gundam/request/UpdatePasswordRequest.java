/*
 * Sends the old and new passwords with a version string, and returns the user id given to the
 * constructor as text through getUserId.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class UpdatePasswordRequest implements ISaniiRequestBody{

	private Long userId;
	private String oldPassword;
	private String newPassword;
	/**
	 * version starts at "1.0" and is sent with every request unless setVersion changes it first.
	 */
	private String version = "1.0";
	
	public UpdatePasswordRequest(Long userId){
		this.userId = userId;
	}
	
	@Override
	public String getUserId() {
		return userId + "";
	}

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(3);
		// Each value is concatenated with an empty string, so all three keys are present in every
		// map this method returns.
		map.put("oldPassword", oldPassword + "");
		map.put("newPassword", newPassword + "");
		map.put("version", version + "");
		return map;
	}


	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
