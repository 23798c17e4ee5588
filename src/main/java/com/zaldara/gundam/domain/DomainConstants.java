/*
 * Integer codes for a post's content kind, 1 to 4, and for original versus repost, 1 and 2.
 */
package com.zaldara.gundam.domain;

public class DomainConstants {
	
	public static final int POST_TYPE_TEXT = 1;
	public static final int POST_TYPE_PIC = 2;
	public static final int POST_TYPE_LINK = 3;
	public static final int POST_TYPE_VIDEO = 4;
	
	public static final int POST_ORIGINAL_TYPE_ORIGINAL = 1;
	public static final int POST_ORIGINAL_TYPE_REPOST = 2;
	
}
