/*
 * Request body with one parameter, the timestamp; the caller sets the timestamp and user id,
 * getRequestMap sends the timestamp, and getUserId supplies the user separately.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class GetLookPostRequest implements ISaniiRequestBody {
	
	private long timestamp;
	private Long userId;

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> params = new HashMap<String, String>(2);
		// A primitive long always holds a value, so an unset timestamp is sent as "0".
		params.put("timestamp", timestamp+"");
		return params;
	}

	@Override
	public String getUserId() {
		// A null userId becomes the text "null" through string concatenation.
		return userId+"";
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

}
