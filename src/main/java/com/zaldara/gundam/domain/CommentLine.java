/*
 * Keeps one loaded comment thread for a business id and type and builds the paged requests around
 * it. The head of the list gives the lower id bound for fetching newer comments, and the tail
 * gives the upper bound for fetching older ones.
 */
package com.zaldara.gundam.domain;

import com.zaldara.gundam.request.GetCommentRequest;
import com.zaldara.gundam.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentLine {
	
	public static final int REQUEST_SIZE  = 20;
	
	private List<Comment> comments = new ArrayList<Comment>(); 
	private long businessId;
	private int businessType;
	private long userId;
	
	
	public CommentLine(long businessId, int businessType, long userId) {
		super();
		this.businessId = businessId;
		this.businessType = businessType;
		this.userId = userId;
	}
	
	public List<Comment> getComments() {
		return comments;
	}
	
	public void addLastestComments(List<Comment> newList) {
		if(!CheckUtil.isNull(newList)) {
			// A full page of REQUEST_SIZE arriving while comments are held replaces the held list
			// instead of being stacked on it.
			if(newList.size() == REQUEST_SIZE && comments.size() > 0) {
				comments.clear();
			}
			// Inserting at a rising index keeps newList's own order at the head, e.g. [a,b] onto
			// [c] gives [a,b,c].
			int index = 0;
			for(Comment comment : newList) {
				comments.add(index, comment);
				index++;
			}
		}
	}
	
	public void addOlderComments(List<Comment> oldList) {
		if(oldList != null) {
			for(Comment comment : oldList) {
				comments.add(comment);
			}
		}
	}
	
	public GetCommentRequest getLastestRequest() {
		GetCommentRequest request = new GetCommentRequest(userId);
		if(comments.size() > 0) {
			request.setMinCommentId(comments.get(0).getCommentId());
		} else {
			request.setMinCommentId(0L);
		}
		request.setBusinessId(businessId);
		request.setBusinessType(businessType);
		request.setSize(REQUEST_SIZE);
		return request;
	}
	
	public GetCommentRequest getOlderRequest() {
		GetCommentRequest request = new GetCommentRequest(userId);
		int size = comments.size();
		// With nothing held there is no upper bound, so the latest request is used instead.
		if(size  == 0) {
			request = getLastestRequest();
		} else {
			request.setMaxCommentId(comments.get(size - 1).getCommentId());
			request.setBusinessId(businessId);
			request.setBusinessType(businessType);
			request.setSize(REQUEST_SIZE);
			// The page number follows from how many comments are held, e.g. 45 held gives 45/20+1
			// = page 3.
			request.setPage(size / REQUEST_SIZE + 1);
		}
			
		return request;
	}
}
