/*
 * Shows a photo passed to it as encoded image bytes in the "photo" extra.
 */
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.pelritra.tea.R;

public class CamaraResultActivity extends Activity{
	private ImageView camimage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camaraactivity);
		camimage = (ImageView) findViewById(R.id.camimage);
		Intent intent = getIntent();
		if(intent != null){
			byte[] bis = intent.getByteArrayExtra("photo");
			// decodeByteArray returns null when the bytes are not a decodable image, and the view
			// is then left without a bitmap.
			Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
			camimage.setImageBitmap(bitmap);
		}
	}

}
