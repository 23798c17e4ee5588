package com.zaldara.cim.nio.mutual;

import java.io.Serializable;

/**
 * A message pushed by the chat server. Sender and receiver are push accounts such as "user-42";
 * type "0" is a chat message between two users. timestamp is in milliseconds.
 */
public class Message implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String type;
	private String title;
	private String content;
	private String sender;
	private String receiver;
	private long timestamp;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
