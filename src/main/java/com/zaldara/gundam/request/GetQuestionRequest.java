/*
 * Request body for a question on a production at a given level; getRequestMap always sends
 * productionId and level, and adds the free-text details only at level 0.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class GetQuestionRequest implements ISaniiRequestBody {

	private long productionId;
	
	private int level;
	
	private String details;
	
	private long userId;

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map=new HashMap<String, String>(4);
		map.put("productionId", productionId+"");
		map.put("level", level+"");
		// At any nonzero level, details is dropped even if set; at level 0 an unset details puts a
		// null value in the map, which HashMap permits.
		if(level==0){
			map.put("details", details);
		}
		return map;
	}

	@Override
	public String getUserId() {
		return userId+"";
	}

	public long getProductionId() {
		return productionId;
	}

	public void setProductionId(long productionId) {
		this.productionId = productionId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
