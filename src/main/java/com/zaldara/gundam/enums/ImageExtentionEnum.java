/*
 * Maps each supported image file extension to a two-letter code, with lookups in both directions
 * by a linear scan over the constants.
 */
package com.zaldara.gundam.enums;

public enum ImageExtentionEnum {
	JPG("jpg", "ba"),
	JPEG("jpeg", "bb"),
	GIF("gif", "bc"),
	BMP("bmp", "bd"),
	PNG("png", "be");
	
	private String extention;
	private String value;
	
	private ImageExtentionEnum(String extention, String value) {
		this.extention = extention;
		this.value = value;
	}
	
	/**
	 * The match is exact and case-sensitive, so "JPG" returns false while "jpg" returns true.
	 */
	public static boolean contain(String extention) {
		boolean flag = false;
		for (ImageExtentionEnum typeEnum : ImageExtentionEnum.values()) {
			if(typeEnum.getExtention().equals(extention)){
				flag = true;
				break;
			}
		}
		return flag;
	}

	public String getExtention() {
		return extention;
	}

	/**
	 * The setters change the shared enum constant, so a change is seen by every later lookup in
	 * the process.
	 */
	public void setExtention(String extention) {
		this.extention = extention;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * This is the reverse of the extension lookup: "be" gives "png", and an unknown code yields
	 * null, so callers must check the result.
	 */
	public static String decodeExtention(String value){
		for (ImageExtentionEnum typeEnum : ImageExtentionEnum.values()) {
			if(typeEnum.getValue().equals(value)){
				return typeEnum.getExtention();
			}
		}
		return null;
	}
}
