/*
 * Request body for a paged ranking list of one production; productionId, size and page are always
 * sent, and because they are primitives, unset values go out as "0".
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class RankingListRequest implements ISaniiRequestBody {
	
	private long productionId;
	
	/**
	 * Neither size nor page has a default, unlike the 15 used by the other paged request bodies,
	 * so a new request asks for page "0" with size "0".
	 */
	private int size;
	
	private int page;
	
	private long userId;

	@Override
	public Map<String, String> getRequestMap() {
		Map<String, String> map=new HashMap<String, String>(3);
		map.put("productionId", productionId+"");
		map.put("size", size+"");
		map.put("page", page+"");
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

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
