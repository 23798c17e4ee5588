/*
 * Request body for joining a dimension: the constructor fixes the acting user, setters supply
 * dimensionId and an optional postscript, and getRequestMap always sends dimensionId.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;
import com.zaldara.gundam.util.CheckUtil;

import java.util.HashMap;
import java.util.Map;

public class JoinDimensionRequest implements ISaniiRequestBody {
	
	private Long userId;
	
	private Long dimensionId;
	
	private String postscript;
	
	public JoinDimensionRequest(Long userId){
		this.userId=userId;
	}

	@Override
	public String getUserId() {
		return userId+"";
	}

	@Override
	public Map<String, String> getRequestMap() {
		Map<String,String> map=new HashMap<String, String>(2);
		map.put("dimensionId",dimensionId+"");
		// The postscript key is added only when CheckUtil.isNotNull accepts it; an unset
		// dimensionId above is still sent, as "null".
		if(CheckUtil.isNotNull(postscript)){
			map.put("postscript",postscript+"");
		}
		return map;
	}

	public Long getDimensionId() {
		return dimensionId;
	}

	public void setDimensionId(Long dimensionId) {
		this.dimensionId = dimensionId;
	}

	public String getPostscript() {
		return postscript;
	}

	public void setPostscript(String postscript) {
		this.postscript = postscript;
	}

}
