package com.zaldara.gundam.enums;

/**
 * A user's sex: the int value the server uses and the text shown for it.
 */
public enum SexEnum {
	NOT_SET(0, "未设置"),
	MALE(1, "男"),
	FEMALE(2, "女");
	
	private int value;
	private String name;
	
	private SexEnum(int value, String name) {
		this.value = value;
		this.name = name;
	}
	
	/**
	 * Returns the text for a sex value, or the NOT_SET text for an unknown value.
	 */
	public static String getSexName(int value) {
		for (SexEnum sexEnum : values()) {
			if(sexEnum.getValue() == value){
				return sexEnum.getName();
			}
		}
		return NOT_SET.getName();
	}
	
	/**
	 * Returns the value for a shown text, or null when the text matches no constant.
	 */
	public static Integer getSexType(String name) {
		for (SexEnum sexEnum : values()) {
			if(sexEnum.getName().equals(name)){
				return sexEnum.getValue();
			}
		}
		return null;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}
}
