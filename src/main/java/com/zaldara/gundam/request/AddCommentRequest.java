/*
 * Builds the parameters for adding a comment to an object identified by businessId and
 * businessType, with text and an optional picture key. The caller's id is not in the map; it comes
 * from getUserId instead.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;
import com.zaldara.gundam.util.CheckUtil;

import java.util.HashMap;
import java.util.Map;

public class AddCommentRequest implements ISaniiRequestBody {
	private Long userId;
	private Long businessId;
	private Integer businessType;
	private String text;
	private String picKey;

	public AddCommentRequest(Long userId) {
		this.userId = userId;
	}

	@Override
	public String getUserId() {
		return userId + "";
	}

	public Long getBusinessId() {
		return businessId;
	}

	public void setBusinessId(Long businessId) {
		this.businessId = businessId;
	}

	public Integer getBusinessType() {
		return businessType;
	}

	public void setBusinessType(Integer businessType) {
		this.businessType = businessType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPicKey() {
		return picKey;
	}

	public void setPicKey(String picKey) {
		this.picKey = picKey;
	}

	@Override
	public Map<String, String> getRequestMap() {
		// businessId and businessType become strings by concatenation, so an unset one is sent as
		// the text "null". Text is put in as is and may be a null value. picKey is added only when
		// CheckUtil.isNotNull accepts it.
		Map<String, String> map = new HashMap<String, String>(3);
		map.put("businessId", businessId + "");
		map.put("businessType", businessType + "");
		map.put("text", text);
		if (CheckUtil.isNotNull(picKey)) {
			map.put("picKey", picKey);
		}
		return map;
	}

}
