/*
 * Holds one notice as a plain serializable bean; its getters and setters pass values straight
 * through, so the class adds no rules of its own, and every field is a primitive, String, Long or
 * Integer, all of which Java can serialize.
 */
package com.zaldara.gundam.domain;

import java.io.Serializable;

/**
 * One notice for the current user. It is cached by NoticeInbox and passed in intents. The ids,
 * mode and status are boxed; notificationId is set on the client only.
 */
public class Notice implements Serializable {

	/**
	 * Fixed at 1 so notices serialized into a cache or an intent still read back after compatible
	 * changes; a different value makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The boxed ids are null until set; unboxing a null one into a long throws
	 * NullPointerException.
	 */
	private Long noticeId;
	private Long senderId;
	private Long receiverId;
	/**
	 * senderType, targetType, type and dealStatus are primitives and read 0 until set.
	 */
	private int senderType;
	private String senderImage;
	private String senderName;
	private int targetType;
	private Long targetId;
	private String content;
	private String targetImage;
	private int type;
	/**
	 * mode and status can be null, so compare them with a null check or equals rather than by
	 * unboxing.
	 */
	private Integer mode;
	private Integer status;
	private long created;
	/**
	 * showContent is kept apart from content; nothing here derives one from the other.
	 */
	private String showContent;
	private int dealStatus;
	private int notificationId;
	
	public Long getNoticeId() {
		return noticeId;
	}
	public void setNoticeId(Long noticeId) {
		this.noticeId = noticeId;
	}
	public Long getSenderId() {
		return senderId;
	}
	public void setSenderId(Long senderId) {
		this.senderId = senderId;
	}
	public Long getReceiverId() {
		return receiverId;
	}
	public void setReceiverId(Long receiverId) {
		this.receiverId = receiverId;
	}
	public int getSenderType() {
		return senderType;
	}
	public void setSenderType(int senderType) {
		this.senderType = senderType;
	}
	public String getSenderImage() {
		return senderImage;
	}
	public void setSenderImage(String senderImage) {
		this.senderImage = senderImage;
	}
	public String getSenderName() {
		return senderName;
	}
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}
	public Long getTargetId() {
		return targetId;
	}
	public void setTargetId(Long targetId) {
		this.targetId = targetId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTargetImage() {
		return targetImage;
	}
	public void setTargetImage(String targetImage) {
		this.targetImage = targetImage;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public Integer getMode() {
		return mode;
	}
	public void setMode(Integer mode) {
		this.mode = mode;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public long getCreated() {
		return created;
	}
	public void setCreated(long created) {
		this.created = created;
	}
	public String getShowContent() {
		return showContent;
	}
	public void setShowContent(String showContent) {
		this.showContent = showContent;
	}
	public int getDealStatus() {
		return dealStatus;
	}
	public void setDealStatus(int dealStatus) {
		this.dealStatus = dealStatus;
	}
	public int getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}
}
