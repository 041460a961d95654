package com.example.healthandbeautydoctor.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.example.healthandbeautydoctor.R;
import com.example.healthandbeautydoctor.activity.PatientDetailsActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫：shows the camera preview and decodes its frames until a QR code is read. A patient's
 * code ("…|-|uid=N") opens PatientDetailsActivity with the text as "scanResult"; any other text
 * is shown in a toast. Either way the scanner then closes.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	/**
	 * All of this state is touched only from lifecycle, surface and preview callbacks.
	 */
	private SurfaceHolder holder;
	/**
	 * Kept true across pause and resume, because the surface can outlive the camera.
	 */
	private boolean hasSurface;
	private Camera camera;
	/**
	 * Read once when the camera opens; every frame is taken to be this size.
	 */
	private Camera.Size previewSize;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// The camera opens only from surfaceCreated or from onResume.
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to a surface that still exists: its callback will not run again.
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		// The camera is released on every pause so other apps can take it; onResume opens it
		// again.
		closeCamera();
		super.onPause();
	}

	/** The preview can only start once the surface exists. */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is not closed here; onPause does that.
		hasSurface = false;
	}

	private void openCamera() {
		// onResume and surfaceCreated can both run on one start; a second open would fail while
		// the camera is held.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			previewSize = camera.getParameters().getPreviewSize();
			camera.setPreviewDisplay(holder);
			// This turns only the picture on screen; frames still reach onPreviewFrame unrotated,
			// at previewSize.
			camera.setDisplayOrientation(90);
			// Every frame comes back to this activity until closeCamera removes the callback.
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// No back camera (open gives null), or it is in use or not allowed.
			e.printStackTrace();
			// Whatever part did open is released before the activity closes.
			closeCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is removed first so that no frame arrives at a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Each preview frame is NV21: its first width*height bytes are the brightness the reader needs. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// For a 640x480 preview the first 307200 bytes are read and the colour bytes that follow
		// are ignored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
				previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			handleDecode(result.getText());
		} catch (ReaderException e) {
			// No readable code in this frame; wait for the next one.
		} finally {
			// The reader keeps state between decodes; reset lets every frame start afresh.
			reader.reset();
		}
	}

	private void handleDecode(String text) {
		// Stops further frames first, so one code is handled only once.
		closeCamera();
		// Only text containing this marker counts as a patient's code; PatientDetailsActivity gets
		// the whole text.
		if (text.contains("|-|uid=")) {
			Intent intent = new Intent(this, PatientDetailsActivity.class);
			intent.putExtra("scanResult", text);
			startActivity(intent);
		} else {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
