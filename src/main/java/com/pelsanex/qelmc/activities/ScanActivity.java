/*
 * Runs a camera barcode scanner and hands the scanned code back. Each onResume builds a new
 * CameraManager and starts the camera at once if the preview surface still exists. Otherwise it
 * registers for surface callbacks and surfaceCreated starts the camera. onPause stops the handler
 * and then closes the camera. hasSurface is the flag shared by the lifecycle methods and the
 * surface callbacks. A decoded code (handleDecode) and a typed code (onActivityResult) both end in
 * returnCode, which sets RESULT_OK and finishes.
 */
package com.pelsanex.qelmc.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.util.QLog;
import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivityHandler;
import com.google.zxing.client.android.camera.CameraManager;

import de.greenrobot.event.util.AsyncExecutor;

import java.io.IOException;

/**
 * Camera scan screen. The caller gets the code back in the "contents" extra, whether it was
 * decoded here or typed in ScanManualEntryActivity; without a caller, its result screen opens.
 */
public class ScanActivity extends Activity implements SurfaceHolder.Callback {
	
	/**
	 * The only request code that onActivityResult handles.
	 */
	private static final int REQUEST_MANUALENTRY = 0;

	/**
	 * Null whenever no preview is running: onResume and onPause clear it, and initCamera creates
	 * it after the driver opens.
	 */
	private CaptureActivityHandler activityHandler;
	private SurfaceView surfaceView;

	private CameraManager cameraManager;

	/**
	 * True from surfaceCreated until surfaceDestroyed, and it tells onResume whether it can start
	 * the camera without waiting for a callback.
	 */
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		TextView shoplabelText = (TextView) findViewById(R.id.shoplabel_text);

		surfaceView = (SurfaceView) findViewById(R.id.preview_view);

		ImageButton homeoraccountButton = (ImageButton) findViewById(R.id.homeoraccount_button);
		homeoraccountButton
				.setImageResource(EZPlayer.instance().isLoggedIn() ? R.drawable.ic_action_account_off
						: R.drawable.ic_action_home_off);

		// The screen expects a shop to be selected already, because its label is read right away.
		Shop shop = Preferences.from(ScanActivity.this).getSelectedShop();
		shoplabelText.setText(shop.getLabel());
		hasSurface = false;

		// A caller gets RESULT_CANCELED unless a code is returned later.
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new manager on every resume, because onPause closed the driver of the previous one.
		cameraManager = new CameraManager(getApplication());

		// Cleared so that initCamera builds a new handler for the new camera session.
		activityHandler = null;

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
		}

		// Tracking is sent on every resume, not only the first, and runs asynchronously.
		AsyncExecutor.create().execute(new RegisterTrackingTask("/scan"));
	}

	@Override
	protected void onPause() {
		// The handler is stopped before the driver is closed, so capture stops before the camera
		// goes away.
		if (activityHandler != null) {
			activityHandler.quitSynchronously();
			activityHandler = null;
		}
		cameraManager.closeDriver();
		// The callback was only added when there was no surface, so it is removed in the same
		// case, which stops a second registration on the next resume.
		if (!hasSurface) {
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A null holder is only logged here, and initCamera then throws IllegalStateException for
		// it.
		if (holder == null) {
			QLog.e(this, "*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// Stops a second initialisation when the callback arrives after onResume has already
		// started the camera.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Opens the driver and creates the handler. If the camera is already open it returns early.
	 * Any IOException or RuntimeException finishes the activity, so a failed camera never leaves a
	 * frozen preview.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		if (cameraManager.isOpen()) {
			QLog.w(this,
					"initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			// Creating the handler starts the preview, which can also throw a
			// RuntimeException.
			if (activityHandler == null) {
				activityHandler = new CaptureActivityHandler(this, cameraManager);
			}
		} catch (IOException ioe) {
			QLog.w(this, "Unexpected error initializing camera: " + ioe.toString());
			finish();
		} catch (RuntimeException e) {
			QLog.w(this, "Unexpected error initializing camera: " + e.toString());
			finish();
		}
	}

	/**
	 * Vibrates for 400 ms and returns the barcode format name in "format" and rawResult.toString()
	 * in "contents".
	 */
	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
		QLog.i(this, rawResult.getBarcodeFormat() + " bar code scanned: " + rawResult.getText());

		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(400);

		Intent data = new Intent();
		data.putExtra("format", rawResult.getBarcodeFormat().toString());
		data.putExtra("contents", rawResult.toString());
		returnCode(data);
	}

	/**
	 * Hands the code to the caller. A scanner that nobody started for a result (the blue ticket
	 * header's) opens the product's result itself, in "scan" mode, so the scan counts for a life.
	 */
	private void returnCode(Intent data) {
		setResult(RESULT_OK, data);
		// A null caller means the scanner was started with startActivity rather than for a result.
		if (getCallingActivity() == null) {
			startActivity(new Intent(this, ScanResultActivity.class).putExtra("ean", data.getStringExtra("contents")).putExtra("scan_mode", "scan"));
		}
		finish();
	}

	public CaptureActivityHandler getActivityHandler() {
		return activityHandler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public void startHomeOrAccount(View v) {
		if (EZPlayer.instance().isLoggedIn()) {
			startActivity(new Intent(ScanActivity.this, MainActivity.class).putExtra("start_fragment", "account"));
		} else {
			startActivity(new Intent(ScanActivity.this, MainActivity.class));
		}
		finish();
	}

	public void manualEntry(View v) {
		startActivityForResult(new Intent(this, ScanManualEntryActivity.class), REQUEST_MANUALENTRY);
	}

	public void startLists(View v) {
		startActivity(new Intent(ScanActivity.this, MainActivity.class).putExtra("start_fragment", "lists"));
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
			case REQUEST_MANUALENTRY:
				// Only a confirmed entry that has "contents" is passed on. Its intent is returned
				// as it is, so it carries no "format" extra.
				if (resultCode == RESULT_OK && data != null && data.hasExtra("contents")) {
					returnCode(data);
				}
				break;
		}
	}
}
