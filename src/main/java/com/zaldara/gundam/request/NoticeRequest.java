/*
 * Builds a notice query for a receiver given at construction, who also serves as the request's
 * user id; paging defaults to page 1 of 25 with status 0, and noticeId, maxNoticeId and
 * minNoticeId are each sent only when non-null.
 */
package com.zaldara.gundam.request;

import com.zaldara.gundam.network.ISaniiRequestBody;

import java.util.HashMap;
import java.util.Map;

public class NoticeRequest implements ISaniiRequestBody {

	/** 消息id **/
	private Long noticeId;
	/** 接受者id **/
	private Long receiverId;
	/** 分页依据 当前页 **/
	private Integer page=1;
	/** 分页依据 当前页数量 **/
	private Integer pageSize=25;
	
	private Integer status=0;
	
	private Long maxNoticeId;
	
	private Long minNoticeId;
	
	public NoticeRequest(Long receiverId){
		this.receiverId=receiverId;
	}

	@Override
	public Map<String, String> getRequestMap() {
		Map<String,String> map=new HashMap<String, String>(7);
		if(noticeId!=null){
			map.put("noticeId", noticeId+"");
		}
		if(maxNoticeId!=null){
			map.put("maxNoticeId", maxNoticeId+"");
		}
		if(minNoticeId!=null){
			map.put("minNoticeId", minNoticeId+"");
		}
		// receiverId, page, pageSize and status are always sent, and setting any of the last three
		// to null sends the text "null"; with nothing else set, the map holds receiverId, page
		// "1", pageSize "25" and status "0".
		map.put("receiverId", receiverId+"");
		map.put("page", page+"");
		map.put("pageSize", pageSize+"");
		map.put("status", status+"");
		return map;
	}

	@Override
	public String getUserId() {
		// getUserId and the "receiverId" parameter come from the same field, so they always match.
		return receiverId+"";
	}

	public Long getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(Long noticeId) {
		this.noticeId = noticeId;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Long getMaxNoticeId() {
		return maxNoticeId;
	}

	public void setMaxNoticeId(Long maxNoticeId) {
		this.maxNoticeId = maxNoticeId;
	}

	public Long getMinNoticeId() {
		return minNoticeId;
	}

	public void setMinNoticeId(Long minNoticeId) {
		this.minNoticeId = minNoticeId;
	}

	public Long getReceiverId() {
		return receiverId;
	}
}
