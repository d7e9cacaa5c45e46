/*
 * Previews a local photo named by the "photopath" extra and lets the user cancel or accept it.
 * Accepting returns RESULT_OK with the same path in the result. Cancelling returns RESULT_CANCELED
 * with no data.
 */
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelritra.tea.R;

public class MyPhotoPreviewActivity extends Activity implements View.OnClickListener{
	private TextView cancle,useit;
	private ImageView photoimg;
	private String photopath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myphotopreviewactivity);
		photoimg = (ImageView)findViewById(R.id.photoimage);
		cancle = (TextView)findViewById(R.id.pre_cancle);
		useit = (TextView)findViewById(R.id.pre_use);
		
		cancle.setOnClickListener(this);
		useit.setOnClickListener(this);
		Intent intent = getIntent();
		// Requires the starting intent to carry extras with "photopath"; without extras this line
		// throws.
		photopath = intent.getExtras().getString("photopath");
		ImageLoader.getInstance().displayImage("file://"+ photopath, photoimg);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The activity is the click listener for both controls, so the view id decides which one
		// was tapped.
		switch(v.getId()){
			case R.id.pre_cancle:
				// On accept, the same path goes back under the same "photopath" key.
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.pre_use:
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("photopath",photopath);
				intent.putExtras(bundle);
				setResult(RESULT_OK,intent);
				finish();
				break;
		}
		
	}

}
