/*
 * Checks two CommonUtils contracts: the request signature depends on which key=value pairs are
 * sent but not on their order, and the variant without URL encoding agrees with it; and which
 * strings pass as mobile numbers or as phone numbers.
 */
package com.pelritra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.pelritra.util.json.CommonUtils;

/** The rules that every signed call and every phone field rest on. */
public class CommonUtilsTest {

	@Test
	public void theSignIgnoresTheParamsOrderButNotTheirValues() {
		String sign = CommonUtils.signConstruct("uid=12&time=1400000000000", null);
		assertEquals(sign, CommonUtils.signConstruct("time=1400000000000&uid=12", null));
		// These values are only digits, so URL encoding has nothing to change and both variants
		// must give the same sign.
		assertEquals(sign, CommonUtils.signConstructWithoutURLEncode("time=1400000000000&uid=12", null));
		assertNotEquals(sign, CommonUtils.signConstruct("uid=13&time=1400000000000", null));
		assertTrue(sign.matches("[0-9a-f]{32}"));
	}

	@Test
	public void mobileAndPhoneNumbers() {
		assertTrue(CommonUtils.isMobileNum("13812345678"));
		// Eleven digits are not enough when the number starts with 12.
		assertFalse(CommonUtils.isMobileNum("12812345678"));
		assertFalse(CommonUtils.isMobileNum("1381234567"));
		assertTrue(CommonUtils.isPhoneNumber("13812345678"));
		assertTrue(CommonUtils.isPhoneNumber("0571-87654321"));
		// Refused because the local part after the area code starts with 0.
		assertFalse(CommonUtils.isPhoneNumber("0571-0765432"));
		assertFalse(CommonUtils.isPhoneNumber(""));
	}
}
