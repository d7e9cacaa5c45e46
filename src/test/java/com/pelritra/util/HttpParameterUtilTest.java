/*
 * Checks that parameterToString sorts key=value pairs by key, keeps a key with no value, and keeps
 * a value that itself holds an equals sign.
 */
package com.pelritra.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HttpParameterUtilTest {

	@Test
	public void pairsAreOrderedByKeyAndBareKeysKept() {
		assertEquals("a=1&b=2&c", HttpParameterUtil.parameterToString("b=2&c&a=1"));
		assertEquals("a=x=y&time=5", HttpParameterUtil.parameterToString("time=5&a=x=y"));
	}
}
