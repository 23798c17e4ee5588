package com.zaldara.gundam.enums;

/**
 * Push setting for 评论 notices. The value is the privilege value the server stores; the name
 * is the text shown in the settings list.
 */
public enum PushCommentNoticeEnum implements IPushNoticeEnum {
	RECEIVE_ALL(1, "所有人"),
	RECEIVE_FOLLOWING(2, "关注的人"),
	NOT_RECEIVE(3, "关闭");
	
	private int value;
	private String name;
	
	private PushCommentNoticeEnum(int value, String name) {
		this.value = value;
		this.name = name;
	}
	
	/**
	 * Returns null when no constant has this value.
	 */
	public static String getName(int value) {
		for (PushCommentNoticeEnum noticeEnum : values()) {
			if(noticeEnum.getValue() == value){
				return noticeEnum.getName();
			}
		}
		return null;
	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public String getName() {
		return name;
	}
}
