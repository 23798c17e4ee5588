/*
 * Holds one list of notices for a receiver and status, ordered by descending notice id, and backs
 * it with ObjectCache under the inbox name. The constructor loads and prunes the cached list or
 * starts empty. Fetched pages are merged with addLastest and addOlder, and single notices with
 * addNoticeInOrder or addNoticeFromMessage. saveCache writes the list back. The request builders
 * take their id bounds and page number from the first and last entries, and the static readNotice
 * opens the screen for a notice's type.
 */
package com.zaldara.gundam.domain;

import android.app.Activity;
import android.content.Context;

import com.zaldara.gundam.activity.StartActivityManager;
import com.zaldara.gundam.cache.ObjectCache;
import com.zaldara.gundam.dialog.ShowMessageDialog;
import com.zaldara.gundam.request.NoticeRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeInbox implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final int STATUS_NOT_READ = 0;
	public static final int STATUS_READ = 1;
	
	/**
	 * A page of exactly this size counts as full, both when merging and when computing page
	 * numbers.
	 */
	private final int REQUEST_SIZE = 25;
	
	private List<Notice> notices;
	private String name;
	private Long receiverId;
	private int status;
	private String preSaveIndex = "";
	
	
	

	public NoticeInbox(String name, Long receiverId, int status) {
		super();
		this.name = name;
		this.receiverId = receiverId;
		this.status = status;
		// The cache may hold nothing under this name, so an empty ArrayList is used then.
		this.notices = this.readNoticesFromCache();
		if(this.notices == null){
			this.notices = new ArrayList<Notice>();
		}
	}

	@SuppressWarnings("unchecked")
	private List<Notice> readNoticesFromCache() {
			List<Notice> notices = (List<Notice>) ObjectCache
					.readObject(name);
			
		if(notices != null){
			int size = notices.size();
			// drop cached notices older than three days
			long cutLine = new Date().getTime() - 259200000L;
			// After remove(i) the next notice shifts into slot i, so i and size step back to check
			// it and to stop at the new end.
			for(int i=0; i < size; i++){
				Notice notice = notices.get(i);
				if(notice.getCreated() < cutLine){
					notices.remove(i);
					i--;
					size--;
				}
			}
		}
		return notices;
			
	}

	public void saveCache(){
		// The cast requires the list to be an ArrayList at runtime.
		ObjectCache.saveObject(name, (ArrayList<Notice>)notices);
	}
	
	public void addLastest(List<Notice> lastest){
		if(lastest == null || lastest.size() <= 0) {
			return;
		}
		// A full page arriving while notices are held replaces the list instead of being added on
		// top of it.
		if(notices.size() > 0 && lastest.size() == REQUEST_SIZE) {
			notices.clear();
		}
		notices.addAll(0, lastest);
	}
	
	public void addOlder(List<Notice> older){
		if(older != null && older.size() > 0) {
			notices.addAll(older);
		}
	}
	
	public List<Notice> getNotices() {
		return notices;
	}
	
	public NoticeRequest getLastestNoticesRequest(){
		long minId = 0;
		if(notices.size() > 0){
			minId = notices.get(0).getNoticeId();
		}
		NoticeRequest request = new NoticeRequest(receiverId);
		request.setPageSize(REQUEST_SIZE);
		request.setStatus(status);
		request.setMinNoticeId(minId);
		return request;
	}
	
	
	public NoticeRequest getOlderNoticesRequest(){
		NoticeRequest request = new NoticeRequest(receiverId);
		request.setPageSize(REQUEST_SIZE);
		request.setStatus(status);
		int size = notices.size();
		if(size > 0){
			request.setMaxNoticeId(notices.get(size - 1).getNoticeId());
		}
		// The page number follows from the count held, e.g. 60 notices gives 60/25+1 = 3; with
		// none held, no max id is set and the page is 1.
		request.setPage(size / REQUEST_SIZE + 1);
		return request;
	}
	
	public int getRequestSize() {
		return REQUEST_SIZE;
	}

	public void addNoticeInOrder(Notice notice){
		int size = notices.size();
		long nid = notice.getNoticeId();
		// Inserts before the first notice with a smaller id, e.g. 7 into [9,5,2] gives [9,7,5,2];
		// an equal id goes after the one already held, and an id smaller than all is appended.
		for(int i= 0; i< size; i++){
			long cid = notices.get(i).getNoticeId();
			if(nid > cid){
				notices.add(i, notice);
				return;
			}
		}
		notices.add(notice);
	}
	
	public Notice removeNotice(int position) {
		return notices.remove(position);
	}

	public int getUnreadNoticeNum() {
		int b = 0;
		for(Notice i : notices) {
			if(i.getStatus().intValue() == STATUS_NOT_READ){
				b++;
			}
		}
		return b;
	}

	public Boolean addNoticeFromMessage(Notice message) {
		// Unlike addNoticeInOrder, this rejects a notice whose id is already held and reports that
		// with false.
		for(Notice notice : notices){
			if(notice.getNoticeId().equals(message.getNoticeId())){
				return false;
			}
		}
		int i=0;
		for(Notice notice : notices){
			if(notice.getNoticeId().compareTo(message.getNoticeId()) < 0){
				notices.add(i, message);
				return true;
			}
			i++ ;
		}
		notices.add(message);
		return true;
	}
	

	/**
	 * Opens the notice without a list position by passing null to the three-argument form.
	 */
	public static void readNotice(Context context, Notice notice) {
		readNotice(context, notice, null);
	}
	
	public static void readNotice(Context context, Notice notice, Integer currentPosition) {
		
		// Types 1, 8 and 9 open the post with the target id and position; 2 and 23 open comments
		// with different first arguments. Types without a case open nothing. Each branch that
		// casts context requires it to be an Activity.
		switch (notice.getType()) {
			
		case 1: 
			Long aid = notice.getTargetId();
			if(aid != null)
			StartActivityManager.startPostInfoActivity(context, notice.getTargetId(), currentPosition);
			break;
		case 23:
			Long cid = notice.getTargetId();
			if(cid != null && cid > 0)
			StartActivityManager.startCommentActivity((Activity)context, 3, cid);
			break;
		case 2:
			 aid = notice.getTargetId();
			 if(aid != null)
			StartActivityManager.startCommentActivity((Activity)context, 2, aid);
			break;
		case 6:
			StartActivityManager.startReviewJoinDimensionActivity((Activity)context, notice);
			break;
		case 8:
			 aid = notice.getTargetId();
			if(aid != null)
			StartActivityManager.startPostInfoActivity(context, notice.getTargetId(), currentPosition);
			break;
		case 9:
			aid = notice.getTargetId();
			if(aid != null)
			StartActivityManager.startPostInfoActivity(context, notice.getTargetId(), currentPosition);
			break;
		case 10: 
			 aid = notice.getTargetId();
			if(aid != null)
			StartActivityManager.startImageDetailActivity(context, notice.getTargetImage(), aid, 0, false);
			break;
		case 11:
			ShowMessageDialog dialog = new ShowMessageDialog(context, notice);
			dialog.show();
			break;
		case 14:
			aid = notice.getTargetId();
			 if(aid != null) {
        	
	        	 // ids above this bound belong to comments on images, not posts
	        	 if(aid > 200000000000000000L) {
	        		 StartActivityManager.startCommentActivity((Activity)context, 2, aid);
	        	 } else {		
	        		 StartActivityManager.startPostInfoActivity(context, aid, currentPosition);
	        	 }
        	 }
			break;
		case 15:
			notice.getTargetId();
			break;
		
		default:
			break;
		}
	}

}
