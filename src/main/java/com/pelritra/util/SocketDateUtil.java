/*
 * Encodes outgoing frames and decodes received bytes with one shared UTF-8 charset, so reads and
 * writes on the socket agree.
 */
package com.pelritra.util;

import java.nio.charset.Charset;

/**
 * Converts between the text frames of the tea machine protocol ("1|2\r\n" and the like) and the
 * bytes on the socket. Both directions use UTF-8, which leaves ASCII frames unchanged.
 */
public class SocketDateUtil {
	private static final Charset CHARSET = Charset.forName("UTF-8");

	/**
	 * The first len bytes of buf as text (a read fills only part of the reused buffer).
	 */
	public static String byte2String(byte[] buf, int len) {
		// A multi-byte character cut off at len is decoded as a replacement character rather than
		// throwing.
		return new String(buf, 0, len, CHARSET);
	}

	/**
	 * The bytes to write for a frame.
	 */
	public static byte[] string2Byte(String str) {
		return str.getBytes(CHARSET);
	}
}
