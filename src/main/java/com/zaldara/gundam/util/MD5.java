/*
 * Turns text into the hex form of its MD5 digest, two lower-case characters per digest byte, high
 * nibble first.
 */
package com.zaldara.gundam.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * MD5 of the UTF-8 bytes of text as 32 lower-case hex digits, for example md5("") is
	 * "d41d8cd98f00b204e9800998ecf8427e".
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			char[] chars = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The mask after the shift drops the sign bits of Java's signed byte: byte 0xd4
				// (-44) >> 4 is -3, and -3 & 0x0F is 13, giving 'd'.
				chars[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
				chars[i * 2 + 1] = HEX[digest[i] & 0x0F];
			}
			return new String(chars);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
