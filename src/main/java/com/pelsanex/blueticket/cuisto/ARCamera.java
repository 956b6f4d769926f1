package com.pelsanex.blueticket.cuisto;

import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.Arrays;

/**
 * Shows the camera preview in a SurfaceView and gives the projection matrix of that camera.
 *
 * The projection matrix takes a point in device coordinates (x right, y up, z out of the screen;
 * the back camera looks along -z) to clip coordinates {x, y, z, w} with w = -z (the distance in
 * front of the camera) and z kept as is, so z > 0 means behind the camera. x/w and y/w run from
 * -0.5 to 0.5 across the camera's field of view, in screen axes (the display rotation is taken
 * into account). Multiplied by the rotation-vector matrix (world ENU to device), it projects a
 * world direction or point; see ARTools.convertLocationToCameraPoint.
 */
public class ARCamera implements SurfaceHolder.Callback {

    // Fields of view used when the camera gives none (no camera yet, or none at all), in degrees.
    private static final float DEFAULT_LONG_SIDE_FOV = 60f;
    private static final float DEFAULT_SHORT_SIDE_FOV = 45f;

    private final Context context;
    private final SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;

    // Fields of view along the camera sensor's long and short sides, in degrees
    private float longSideFov = DEFAULT_LONG_SIDE_FOV;
    private float shortSideFov = DEFAULT_SHORT_SIDE_FOV;

    private int surfaceWidth;
    private int surfaceHeight;

    private final float[] projectionMatrix = new float[16];

    public ARCamera(Context context, SurfaceView surfaceView) {
        this.context = context;
        this.surfaceView = surfaceView;
        surfaceView.getHolder().addCallback(this);
        generateProjectionMatrix();
    }

    /**
     * Attaches the (opened) camera, or detaches it with null. Its preview goes to the surface and
     * its fields of view into the projection matrix.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        longSideFov = DEFAULT_LONG_SIDE_FOV;
        shortSideFov = DEFAULT_SHORT_SIDE_FOV;

        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                float horizontal = parameters.getHorizontalViewAngle();
                float vertical = parameters.getVerticalViewAngle();
                // The angles are given for the sensor's landscape orientation.
                if (isValidFov(horizontal) && isValidFov(vertical)) {
                    longSideFov = Math.max(horizontal, vertical);
                    shortSideFov = Math.min(horizontal, vertical);
                }
            } catch (RuntimeException e) {
                // Parameters unavailable: the defaults stay.
            }
            camera.setDisplayOrientation(getCameraDisplayOrientation());
            if (surfaceHolder != null) {
                showPreview();
            }
        }
        generateProjectionMatrix();
    }

    /**
     * Projection matrix (column-major, OpenGL order) for the current camera, surface and display
     * rotation. The array is the camera's own and is updated in place.
     */
    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            showPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
        surfaceWidth = width;
        surfaceHeight = height;
        generateProjectionMatrix();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    /**
     * The game starts the preview before a surface exists; setting the surface once afterwards
     * is allowed and shows it.
     */
    private void showPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException | RuntimeException e) {
            // No preview: the game still runs over an empty background.
        }
    }

    private static boolean isValidFov(float degrees) {
        return degrees > 0 && degrees < 180;
    }

    private int getDisplayRotationDegrees() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }

    /**
     * Clockwise rotation that makes the back camera's preview upright on the display.
     */
    private int getCameraDisplayOrientation() {
        int sensorOrientation = 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            // Camera.open() opens the first back-facing camera.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                sensorOrientation = info.orientation;
                break;
            }
        }
        return (sensorOrientation - getDisplayRotationDegrees() + 360) % 360;
    }

    private void generateProjectionMatrix() {
        int width = surfaceWidth > 0 ? surfaceWidth : surfaceView.getWidth();
        int height = surfaceHeight > 0 ? surfaceHeight : surfaceView.getHeight();
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }

        // The preview fills the surface: the camera's long side lies along the screen's long side.
        float screenXFov = width >= height ? longSideFov : shortSideFov;
        float screenYFov = width >= height ? shortSideFov : longSideFov;
        float sx = (float) (0.5 / Math.tan(Math.toRadians(screenXFov) / 2));
        float sy = (float) (0.5 / Math.tan(Math.toRadians(screenYFov) / 2));

        // Device axes to screen axes: with the display turned by r, screen x = cos r * x - sin r * y
        // and screen y = sin r * x + cos r * y (at 90, the device's x axis points up the screen).
        double r = Math.toRadians(getDisplayRotationDegrees());
        float cos = (float) Math.round(Math.cos(r));
        float sin = (float) Math.round(Math.sin(r));

        // Column-major: element (row, column) is at column * 4 + row.
        Arrays.fill(projectionMatrix, 0);
        projectionMatrix[0] = sx * cos;   // row 0: clip x
        projectionMatrix[4] = -sx * sin;
        projectionMatrix[1] = sy * sin;   // row 1: clip y
        projectionMatrix[5] = sy * cos;
        projectionMatrix[10] = 1;         // row 2: clip z = z
        projectionMatrix[11] = -1;        // row 3: w = -z
    }
}
