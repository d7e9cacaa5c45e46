/*
 * Tests two photo screens built directly with intents. CamaraResultActivity decodes a PNG passed
 * as bytes in the "photo" extra and shows it at its own size. MyPhotoPreviewActivity hands back
 * its "photopath" with RESULT_OK only when the use button is pressed, and cancel returns
 * RESULT_CANCELED.
 */
package com.pelritra.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.pelritra.tea.R;
import com.photoselector.ui.CamaraResultActivity;
import com.photoselector.ui.MyPhotoPreviewActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreensTest {

	@Test
	public void capturedPhotoIsShown() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The width and height differ, so a decode that swapped or scaled the sides would fail the
		// checks below.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		CamaraResultActivity shown = Robolectric.buildActivity(CamaraResultActivity.class,
				new Intent().putExtra("photo", png.toByteArray())).setup().get();
		// The image view's drawable is expected to be a BitmapDrawable holding the decoded
		// picture.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.camimage)).getDrawable()).getBitmap();
		assertEquals(40, bitmap.getWidth());
		assertEquals(30, bitmap.getHeight());
	}

	private static MyPhotoPreviewActivity preview(String path) {
		return Robolectric.buildActivity(MyPhotoPreviewActivity.class, new Intent().putExtra("photopath", path))
				.setup().get();
	}

	@Test
	public void previewHandsThePathBackOnlyWhenUsed() {
		MyPhotoPreviewActivity used = preview("/sdcard/tea.jpg");
		used.findViewById(R.id.pre_use).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(used).getResultCode());
		// The path handed back is the one passed in, unchanged.
		assertEquals("/sdcard/tea.jpg", shadowOf(used).getResultIntent().getStringExtra("photopath"));

		MyPhotoPreviewActivity cancelled = preview("/sdcard/tea.jpg");
		cancelled.findViewById(R.id.pre_cancle).performClick();
		// Only the code is checked on cancel, because no path is handed back.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}
}
