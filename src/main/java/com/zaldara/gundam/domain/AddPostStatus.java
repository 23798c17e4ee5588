/*
 * Tracks the progress of publishing one post: a status code from the STATUS_ constants, picture
 * counts and the byte sizes of the current upload. setProgressParams writes the sizes and picture
 * count together under a private lock, and getProgress reads them under the same lock, so it sees
 * one consistent set. The other public fields are written directly by outside code. copy() takes a
 * snapshot of them.
 */
package com.zaldara.gundam.domain;

public class AddPostStatus {

	public static final int STATUS_CANCEL = -1;
	public static final int STATUS_READY = 0;
	public static final int STATUS_UPLOAD_IMAGE = 1;
	public static final int STATUS_ADD_POST = 2;
	public static final int STATUS_DONE = 3;
	public static final int STATUS_ERROR = -2;
	
	public static final int POST_STATUS_READY = 0;
	public static final int POST_STATUS_UPLOADING = 1;
	
	public int status = STATUS_READY;
	public int picNum = 0;
	public volatile int picCount = 0;
	public volatile int picSuccessCount = 0;
	public volatile int picFailCount = 0;
	
	public volatile int postStatus = 0;
	public volatile long postTotalSize = 0;
	public volatile long postCurrentSize = 0;
	
	public int retryTimes = 0;
	
	public volatile Boolean addPostSuccess = true;
	
	public volatile String message = "";
	
	public String name = "";
	
	public int key;
	
	public volatile int code;

	public PostContent originalPost;
	
	/**
	 * Guards only setProgressParams and getProgress; every other field is read and written without
	 * it.
	 */
	private Object lock = new Object();
	
	
	public AddPostStatus() {
		super();
	}

	public void setProgressParams(long totalSize, long currentSize, int picCount) {
		synchronized (lock) {
			
			this.postCurrentSize = currentSize;
			this.postTotalSize = totalSize;
			this.picCount = picCount;
		}
	}

	/*
	 * Progress scaled to the given total: finished pictures plus the uploaded part of the current one
	 */
	public int getProgress(float total) {
			synchronized (lock) {
			
			// picNum must be set directly beforehand, because setProgressParams never touches it;
			// with picNum 0 the float division gives infinity or NaN rather than throwing.
			// Example: total 100, picNum 4, picCount 1 and 50 of 200 bytes sent gives 25 + 6.25 =
			// 31.25.
			float prePicProgress = total / picNum;
			float progress = prePicProgress * picCount;
			float partProgress = 0f;
			// With no known total size, the current picture adds nothing, so this also avoids
			// dividing by zero.
			if(this.postTotalSize > 0) {
				partProgress = (float) postCurrentSize / postTotalSize * prePicProgress;
			}
			
			progress += partProgress;
			// The cast truncates, so 31.25 becomes 31.
			return (int)(progress);
		}
	}
	/**
	 * The copy gets its own lock, keeps retryTimes and code at their defaults, and shares the same
	 * originalPost object.
	 */
	public AddPostStatus copy() {
		AddPostStatus target = new AddPostStatus();
		target.picCount = picCount;
		target.picNum = picNum;
		target.status = status;
		target.postCurrentSize = postCurrentSize;
		target.postTotalSize = postTotalSize;
		target.key = key;
		target.name = name;
		target.picFailCount = picFailCount;
		target.picSuccessCount = picSuccessCount;
		target.postStatus = postStatus;
		target.addPostSuccess = addPostSuccess;
		target.message = message;
		target.originalPost = originalPost;
		return target;
	}
}
