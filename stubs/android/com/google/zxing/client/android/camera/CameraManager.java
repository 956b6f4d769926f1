// Stand-in for zxing's Android capture CameraManager, which no registry serves: opens the back
// camera (android.hardware.Camera; the camera is a device, so openDriver fails with an IOException
// where there is none), runs its preview into the given SurfaceHolder and hands one preview frame
// at a time to a decode handler.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public final class CameraManager {
    private Camera camera;
    private boolean previewing;

    /** The camera is found when the driver opens. */
    public CameraManager(Context context) {}

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            int count = Camera.getNumberOfCameras();
            if (count == 0) throw new IOException("No camera on this device");
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) { id = i; break; }
            }
            camera = Camera.open(id);
            if (camera == null) throw new IOException("Camera " + id + " could not be opened");
            try {
                Camera.Parameters p = camera.getParameters();
                List<String> modes = p.getSupportedFocusModes();
                if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                camera.setParameters(p);
            } catch (RuntimeException e) {
                // keep the camera's own settings
            }
        }
        camera.setPreviewDisplay(holder);
    }

    public synchronized boolean isOpen() { return camera != null; }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame goes to handler as message what, with arg1/arg2 = width/height, obj = NV21 data. */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null || !previewing) return;
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override public void onPreviewFrame(byte[] data, Camera cam) {
                Camera.Size size = cam.getParameters().getPreviewSize();
                handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
            }
        });
    }

    /** The luminance (Y) plane of a whole frame, rotated a quarter turn when asked (portrait screens). */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height, boolean rotate) {
        if (!rotate) return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) rotated[x * height + height - 1 - y] = data[y * width + x];
        }
        return new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
    }
}
