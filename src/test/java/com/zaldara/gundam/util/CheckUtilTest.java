/*
 * Checks the email and password rules of CheckUtil with values on each side of their limits.
 */
package com.zaldara.gundam.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The field checks that registration and password changes rest on. */
public class CheckUtilTest {

	@Test
	public void emailMustBeWellFormedAndAtMostFiftyCharacters() {
		assertTrue(CheckUtil.checkEmail("fan@example.com"));
		assertFalse(CheckUtil.checkEmail("fan.example.com"));
		assertFalse(CheckUtil.checkEmail(" "));
		StringBuilder local = new StringBuilder();
		while (local.length() < 40) local.append("a");
		// Forty letters plus the twelve characters of the domain part make 52, just over the limit
		// of fifty.
		assertFalse(CheckUtil.checkEmail(local + "@example.com"));
	}

	@Test
	public void passwordTakesSixToTwentyCharactersOnOneLine() {
		assertTrue(CheckUtil.checkPassword("123456"));
		assertFalse(CheckUtil.checkPassword("12345"));
		assertFalse(CheckUtil.checkPassword("123456789012345678901"));
		// A line break is refused even when the length is within the range.
		assertFalse(CheckUtil.checkPassword("1234\n56"));
	}
}
