/*
 * Extends the image upload request with a dimension id. Its parameter map holds just the inherited
 * fileLength and this dimensionId, both as strings.
 */
package com.zaldara.gundam.request;

import java.util.HashMap;
import java.util.Map;

public class DimensionIconImageUploadRequest extends ImageUploadRequest {

	public DimensionIconImageUploadRequest(String userId) {
		super(userId);
	}

	private Long dimensionId;

	public Long getDimensionId() {
		return dimensionId;
	}

	public void setDimensionId(Long dimensionId) {
		this.dimensionId = dimensionId;
	}

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map = new HashMap<String, String>(2);
		map.put("fileLength", fileLength + "");
		// An unset dimensionId is sent as the text "null".
		map.put("dimensionId", dimensionId + "");
		return map;
	}

}
