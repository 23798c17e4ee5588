package com.zaldara.gundam.bean;

import com.zaldara.gundam.sqlite.annotation.Column;
import com.zaldara.gundam.sqlite.annotation.Id;
import com.zaldara.gundam.sqlite.annotation.Table;

/**
 * A chat message as kept on the device. Every field is a String and annotated, so the sqlite
 * Insert and TableUtils make each one a column. sender and receiver are push accounts ("user-"
 * followed by the user id); status is a MessageStatusEnum status and createTime the milliseconds
 * as decimal text.
 */
@Table(name = "message")
public class Message {
	
	@Id
	private String id;
	@Column
	private String title;
	@Column
	private String content;
	@Column
	private String sender;
	@Column
	private String receiver;
	@Column
	private String type;
	@Column
	private String status;
	@Column
	private String createTime;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
