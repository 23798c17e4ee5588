/*
 * Password-reset application request body that sends only the email, as the text "null" when
 * unset, and always reports user id "0".
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class RepasswordApplyRequest implements ISaniiRequestBody {
	
	private String email;

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map=new HashMap<String, String>(7);
		map.put("email", email+"");
		return map;
	}

	@Override
	public String getUserId() {
		return 0+"";
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
