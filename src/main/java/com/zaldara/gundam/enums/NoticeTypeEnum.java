/*
 * Defines notice kinds as integer codes paired with message text, with lookup by code and
 * formatting of that text through String.format.
 */
package com.zaldara.gundam.enums;

public enum NoticeTypeEnum {
	REPLY_POST(1, "对你的帖子发表了评论：");
	
	private int type;
	private String content;
	
	private NoticeTypeEnum(int type, String content) {
		this.type = type;
		this.content = content;
	}
	
	public static boolean contain(int type) {
		boolean flag = false;
		for (NoticeTypeEnum typeEnum : NoticeTypeEnum.values()) {
			if(typeEnum.getType() == type){
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Returns null for an unknown code, so callers must check the result; contain gives the same
	 * test as a boolean.
	 */
	public static NoticeTypeEnum getEnumByType(int type) {
		for (NoticeTypeEnum ste : values()) {
			if(ste.getType() == type){
				return ste;
			}
		}
		
		return null;
	}

	/**
	 * The only template has no format specifiers, so String.format ignores any arguments and
	 * returns the text unchanged.
	 */
	public String format(Object... value) {
		return String.format(content, value);
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
