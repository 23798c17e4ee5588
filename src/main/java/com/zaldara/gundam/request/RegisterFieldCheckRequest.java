package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks one registration field before login, for example ("email", "a@b.c"). The field name is
 * the body key and the value its value. No user exists yet, so getUserId returns "0".
 */
public class RegisterFieldCheckRequest implements ISaniiRequestBody {

	private String field;

	private String value;

	public RegisterFieldCheckRequest(String field, String value) {
		this.field = field;
		this.value = value;
	}

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(1);
		map.put(field, value);
		return map;
	}

	@Override
	public String getUserId() {
		return "0";
	}
}
