/*
 * Keyword search request body for the user given at construction; the keyword is set afterwards
 * and sent as the only parameter.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class QueryRequest implements ISaniiRequestBody {

	private String keyword;
	
	private String userId;
	
	public QueryRequest(String userId){
		this.userId=userId;
	}
	
	@Override
	public Map<String, String> getRequestMap() {
		Map<String,String> map=new HashMap<String, String>(1);
		// An unset keyword is sent as the text "null" rather than left out.
		map.put("keyword", keyword+"");
		return map;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

}
