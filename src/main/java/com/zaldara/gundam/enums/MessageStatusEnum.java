package com.zaldara.gundam.enums;

/**
 * Status of a chat message, kept as text because Message stores every field as a String. A
 * received message starts as TYPE_NOT_READ ("0"), and a sent one moves from TYPE_NOT_SEND to
 * TYPE_NOT_READ or TYPE_SEND_ERROR.
 */
public enum MessageStatusEnum {
	TYPE_NOT_READ("0"),
	TYPE_NOT_SEND("1"),
	TYPE_SEND_ERROR("2");
	
	private String status;
	
	private MessageStatusEnum(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
