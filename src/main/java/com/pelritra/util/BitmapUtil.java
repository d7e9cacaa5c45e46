/*
 * Shrinks a bitmap step by step until its lossless PNG encoding fits a fixed kilobyte limit.
 * imageZoom measures the size with pngSizeKb, rescales the bitmap, and measures again until the
 * size fits or a side reaches one pixel.
 */
package com.pelritra.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Shrinks pictures before they are handed to a share SDK.
 */
public class BitmapUtil {
	/** WeChat refuses a share thumbnail larger than 32 KB. */
	private static final int MAX_SIZE_KB = 32;

	/**
	 * Returns the bitmap scaled down, keeping its aspect ratio, until its PNG form (as
	 * {@link Util#bmpToByteArray(Bitmap, boolean)} makes it) is at most 32 KB. A bitmap that is
	 * small enough is returned as it is.
	 */
	public static Bitmap imageZoom(Bitmap bitMap) {
		double sizeKb = pngSizeKb(bitMap);
		// The side checks end the loop at one pixel, where scaling cannot go any lower even if the
		// PNG is still too big.
		while (sizeKb > MAX_SIZE_KB && bitMap.getWidth() > 1 && bitMap.getHeight() > 1) {
			// The byte count follows the pixel count, so each side shrinks by the square root of
			// the excess; a little more is taken so the loop ends quickly.
			double scale = Math.sqrt(MAX_SIZE_KB / sizeKb) * 0.9;
			// Example: a 100 KB PNG gives scale sqrt(0.32) * 0.9 ≈ 0.51, so 400x300 becomes
			// 203x152; Math.max keeps each side at least 1.
			int width = Math.max(1, (int) (bitMap.getWidth() * scale));
			int height = Math.max(1, (int) (bitMap.getHeight() * scale));
			bitMap = Bitmap.createScaledBitmap(bitMap, width, height, true);
			sizeKb = pngSizeKb(bitMap);
		}
		return bitMap;
	}

	private static double pngSizeKb(Bitmap bitMap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitMap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray().length / 1024.0;
	}
}
