package com.pelritra.util;

/**
 * Decodes the \\uXXXX escapes that JSON replies use for non-ASCII text.
 */
public class UnicodeUtil {

	/**
	 * Replaces every "\\u" followed by four hex digits with that character, e.g.
	 * ["\\u7eff\\u8336"] becomes ["绿茶"]. Everything else, including other backslashes, is kept
	 * as it is.
	 */
	public static String decodeUnicode(String theString) {
		StringBuilder out = new StringBuilder(theString.length());
		int i = 0;
		while (i < theString.length()) {
			char c = theString.charAt(i);
			if (c == '\\' && i + 1 < theString.length()
					&& theString.charAt(i + 1) == 'u' && isHex(theString, i + 2)) {
				out.append((char) Integer.parseInt(theString.substring(i + 2, i + 6), 16));
				// Skips the backslash, the u and the four digits just decoded.
				i += 6;
			} else {
				out.append(c);
				i++;
			}
		}
		return out.toString();
	}

	private static boolean isHex(String s, int start) {
		if (start + 4 > s.length()) {
			return false;
		}
		for (int j = start; j < start + 4; j++) {
			if (Character.digit(s.charAt(j), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
