/*
 * Scans a QR code with the camera. The camera is opened in onResume and released in onPause, while
 * the preview surface arrives through the SurfaceHolder callbacks. showPreview joins the two once
 * both exist, whichever comes first. Each preview frame goes to onPreviewFrame, which hands its
 * luminance to a QRCodeReader and finishes the activity on the first successful decode.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelritra.tea.R;

import java.io.IOException;

/**
 * 扫一扫: the QR capture screen ControlActivity starts for result. The camera's preview frames
 * (NV21: the first width*height bytes are the luminance) are decoded with zxing until one holds
 * a QR code; its text goes back as the extra "result" with RESULT_OK. Back leaves without one.
 */
public class MipcaActivityCapture extends Activity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "MipcaActivityCapture";

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() throws when the camera is busy or unavailable, and returns null when
			// there is no back-facing camera; both cases end the screen with a toast.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		showPreview();
		// The callback is set before startPreview, so it receives every frame from the first one
		// on.
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is removed first, so no frame reaches onPreviewFrame while the camera
			// is being stopped and released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		showPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
	}

	/**
	 * Called from both onResume and surfaceCreated; whichever runs second finds both parts set and
	 * attaches the preview.
	 */
	private void showPreview() {
		if (camera != null && surfaceHolder != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
			} catch (IOException e) {
				Log.e(TAG, "preview display", e);
			}
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop covers the whole frame: a 640x480 preview, for example, reads the first 307200
		// bytes as luminance. false means no horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return;// 这一帧没有二维码，等下一帧
		} finally {
			// Reset after every frame, decoded or not, so nothing from one attempt carries into
			// the next.
			reader.reset();
		}
		// Detached so that frames already on their way do not set the result or call finish a
		// second time.
		camera.setPreviewCallback(null);
		Intent intent = new Intent();
		intent.putExtra("result", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}
}
