/*
 * Carries the outcome of a server call: a code and message read from the reply's resultCode and
 * resultMessage, plus the raw JSON whose data entry the getters return as text, object or array.
 * Codes above zero mean success.
 */
package com.zaldara.gundam.business;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessResult {
	public BusinessResult(JSONObject json) {		
		try {
			// Stored before parsing, so the raw JSON stays reachable even when the code or message
			// is missing.
			this.json = json;			
			code = json.getInt("resultCode");
			message = json.getString("resultMessage");
		} catch (Exception e) {
			code = -9011001;
			message = "组装对象时出错了";
		}
	}
	
	public BusinessResult(int code, String message) {
		this.code = code;
		this.message = message;
	}
	private JSONObject json;
	public static BusinessResult getBuildObjectErrorResult() {
		return new BusinessResult(-9011001, "组装对象时出错了");
	}
	
	public static BusinessResult getExceptionResult(Exception e) {
		return new BusinessResult(-9011002, e.getMessage());
	}
	
	public boolean isSuccess() {
		// Zero and negatives fail, including the -9011001 build error and -9011002 exception
		// codes.
		return code > 0;
	}
	
	private int code;
	private String message;
	
	public int getCode() {
		return code;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getDataAsString() {
		return json.optString("data");
	}
	
	public JSONObject getDataAsJsonObject() {
		return json.optJSONObject("data");
	}
	
	public JSONArray getDataAsJsonArray() {
		return json.optJSONArray("data");
	}
	
	public JSONObject getOriginalJson() {
		return json;
	}
	
	public String getFullMessage() {
		return String.format("%s %s", code, message);
	}
	
	@Override
	public String toString() {
		return "BusinessResult [code=" + code + ", message=" + message + "]";
	}
	
}
