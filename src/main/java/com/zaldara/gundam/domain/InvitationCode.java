/*
 * Holds one invitation code as a plain bean: setters store values as given and getters return
 * them, with no checks linking the owner, status and usage fields.
 */
package com.zaldara.gundam.domain;

/**
 * An invitation code owned by userId, and who used it and when.
 */
public class InvitationCode {
	
	/**
	 * All ids, times and status values are primitives, so each reads 0 until set.
	 */
	private long id;
	private String code;
	private int level;
	/**
	 * The times are plain longs; this class fixes no unit or zone for them.
	 */
	private long receiveTime;
	private int status;
	private int usedReceiveStatus;
	private long usedReceiveTime;
	private long usedTime;
	/**
	 * usedUserId and usedUserIcon describe the user who took the code, kept apart from the owner
	 * in userId.
	 */
	private String usedUserIcon;
	private long usedUserId;
	private long userId;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setUsedReceiveStatus(int usedReceiveStatus) {
		this.usedReceiveStatus = usedReceiveStatus;
	}
	public void setUsedReceiveTime(long usedReceiveTime) {
		this.usedReceiveTime = usedReceiveTime;
	}
	public void setUsedTime(long usedTime) {
		this.usedTime = usedTime;
	}
	public String getUsedUserIcon() {
		return usedUserIcon;
	}
	public void setUsedUserIcon(String usedUserIcon) {
		this.usedUserIcon = usedUserIcon;
	}
	public long getUsedUserId() {
		return usedUserId;
	}
	public void setUsedUserId(long usedUserId) {
		this.usedUserId = usedUserId;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
}
