// Stand-in for zxing's Android capture CaptureActivityHandler, which no registry serves: starts the
// preview, decodes preview frames on a background thread with zxing core's MultiFormatReader
// (frame as taken, then turned a quarter turn) and, on a hit, calls the activity's public
// handleDecode(Result, Bitmap, float) on the main thread with a thumbnail and its scale factor;
// on a miss it asks for the next frame.
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import java.lang.reflect.Method;

public final class CaptureActivityHandler extends Handler {
    private static final int DECODE = 1, DECODE_SUCCEEDED = 2, DECODE_FAILED = 3;

    private final Activity activity;
    private final Method handleDecode;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread = new HandlerThread("zxing-decode");
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private volatile boolean running = true;

    /** activity must have a public handleDecode(Result, Bitmap, float). */
    public CaptureActivityHandler(Activity activity, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        try {
            handleDecode = activity.getClass().getMethod("handleDecode", Result.class, Bitmap.class, float.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(activity + " has no handleDecode(Result, Bitmap, float)", e);
        }
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override public void handleMessage(Message msg) {
                if (msg.what == DECODE && running) decode((byte[]) msg.obj, msg.arg1, msg.arg2);
            }
        };
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(decodeHandler, DECODE);
    }

    private void decode(byte[] data, int width, int height) {
        for (boolean rotate : new boolean[] {false, true}) {
            PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height, rotate);
            try {
                Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                int[] pixels = source.renderThumbnail();
                int tw = source.getThumbnailWidth(), th = source.getThumbnailHeight();
                Bitmap thumbnail = Bitmap.createBitmap(pixels, 0, tw, tw, th, Bitmap.Config.ARGB_8888);
                Message m = obtainMessage(DECODE_SUCCEEDED, result);
                m.getData().putParcelable("barcode_bitmap", thumbnail);
                m.getData().putFloat("barcode_scaled_factor", (float) tw / source.getWidth());
                m.sendToTarget();
                return;
            } catch (ReaderException | RuntimeException e) {
                // not in this orientation
            } finally {
                reader.reset();
            }
        }
        obtainMessage(DECODE_FAILED).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        if (!running) return;
        if (msg.what == DECODE_SUCCEEDED) {
            running = false;
            Bitmap barcode = msg.getData().getParcelable("barcode_bitmap");
            float scale = msg.getData().getFloat("barcode_scaled_factor", 1f);
            try {
                handleDecode.invoke(activity, msg.obj, barcode, scale);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
            }
        } else if (msg.what == DECODE_FAILED) {
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /** Stops the preview and the decode thread; no result is delivered afterwards. */
    public void quitSynchronously() {
        running = false;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
