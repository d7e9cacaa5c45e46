/*
 * Encodes a bitmap to PNG bytes in memory for use as a share thumbnail, and can free the bitmap
 * once it is encoded.
 */
package com.pelritra.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for the WeChat share.
 */
public class Util {

	/**
	 * The bitmap as PNG bytes (used as a share thumbnail). When needRecycle is true the bitmap is
	 * recycled afterwards, so the caller must not use it again. A null bitmap gives null (no
	 * thumbnail).
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling comes after compress, which still needs the pixels, and before the byte copy,
		// which does not.
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
