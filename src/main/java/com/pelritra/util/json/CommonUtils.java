/*
 * Builds request signatures and checks phone numbers. The sign path sorts the parameter string,
 * appends the fixed key and hashes the result with MD5; signConstruct adds URL encoding on top of
 * that raw form.
 */
package com.pelritra.util.json;

import android.content.Context;

import com.pelritra.util.HttpParameterUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signing and phone number checks.
 * <p>
 * Sign rule (the server checks it the same way): callers pass params.toString() taken before
 * "sign", "c" and "a" are put, i.e. "key=value" pairs joined by "&amp;", values raw (not
 * URL-encoded), in any order. The pairs are sorted by key (String order) with
 * {@link HttpParameterUtil#parameterToString(String)}, the key "pelritra_tea" is appended directly,
 * and the sign is the MD5 of the UTF-8 bytes of that text as 32 lowercase hex digits.
 * Example: "uid=12&amp;time=1400000000000" gives md5("time=1400000000000&amp;uid=12pelritra_tea").
 * A checker can rebuild that string from the decoded pairs other than c, a and sign, and call
 * {@link #signConstructWithoutURLEncode(String, Context)}; the Context is not used (null is fine).
 */
public class CommonUtils {
	/** Key shared with the server; appended to the sorted parameter string before hashing. */
	private static final String SIGN_KEY = "pelritra_tea";

	/**
	 * The sign for a query string or form body. It is URL-encoded for transports that send values
	 * as they are; a hex digest comes out unchanged.
	 */
	public static String signConstruct(String paramString, Context context) {
		// The digest contains only 0-9 and a-f, so encoding leaves it unchanged; the catch, which
		// UTF-8 never triggers, returns the raw sign.
		String sign = signConstructWithoutURLEncode(paramString, context);
		try {
			return URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return sign;
		}
	}

	/**
	 * The sign as it is, for places that write it raw (a multipart form part).
	 */
	public static String signConstructWithoutURLEncode(String paramString,
			Context context) {
		// Sorting makes the sign independent of the order the caller built the pairs in, so the
		// same pairs in any order give the same digest.
		String ordered = HttpParameterUtil.parameterToString(paramString);
		return md5Hex(ordered + SIGN_KEY);
	}

	private static String md5Hex(String text) {
		try {
			// MD5 and UTF-8 are names every Java platform must support, so the catches below are
			// not expected to run.
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255 (for example -1 becomes 255 and
				// prints ff), so each byte adds exactly two digits and the result has 32.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * A mainland mobile number: 11 digits, "1" then 3 to 9 (e.g. 13812345678).
	 */
	public static boolean isMobileNum(String mobiles) {
		// matches needs the whole string to fit, so spaces, a +86 prefix or a twelfth digit all
		// fail; a null argument throws.
		return mobiles.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * A mobile number, or a landline: 7 or 8 digits not starting with 0, optionally after an area
	 * code of "0" plus 2 or 3 digits and an optional "-" (e.g. 010-12345678, 057112345678,
	 * 87654321).
	 */
	public static boolean isPhoneNumber(String phone) {
		// For the landline part, 0571-1234567 passes, while 0571-0123456 fails because the local
		// number may not start with 0.
		return isMobileNum(phone) || phone.matches("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$");
	}
}
