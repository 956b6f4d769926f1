package com.pelsanex.blueticket.gametools;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

public class GameThread extends Thread {
    private static final String TAG = GameThread.class.getSimpleName();
    private static final int MAX_FPS = 60;
    /**
     * Nanoseconds per frame: 1,000,000,000 / 60 = 16,666,666.
     */
    private static final long FRAME_PERIOD = 1000000000L / MAX_FPS;
    // Maximum number of frames to be skipped
    private static final int MAX_FRAME_SKIPS = 6;

    /**
     * Set at construction, so the first elapsedTime also counts the time before start().
     */
    private long lastUpdateTime = System.nanoTime();

    private final SurfaceHolder surfaceHolder;
    private final GameSurfaceView gameSurfaceView;

    private Canvas canvas;
    private volatile boolean isRunning;

    GameThread(SurfaceHolder surfaceHolder, GameSurfaceView gameSurfaceView) {
        this.surfaceHolder = surfaceHolder;
        this.gameSurfaceView = gameSurfaceView;
        isRunning = false;
        canvas = null;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void run() {
        long beginTime;     // the time when the cycle begun
        long timeDiff;      // the time it took for the cycle to execute
        int framesSkipped;  // number of frames being skipped

        while (isRunning) {
            beginTime = System.nanoTime();
            framesSkipped = 0;
            // update game state
            update();
            // render state to the screen draws the current frame
            draw();
            // calculate how long did the cycle take
            timeDiff = FRAME_PERIOD - (System.nanoTime() - beginTime);
            // Positive means the frame finished early and the rest of its budget is slept.
            if (timeDiff > 0) {
                try {
                    // Truncates to whole milliseconds: 5.9 ms left sleeps 5 ms.
                    Thread.sleep(timeDiff / 1000000L);
                } catch (InterruptedException e) {
                }
            } else {
                // update without rendering
                while (timeDiff < 0 && isRunning && framesSkipped < MAX_FRAME_SKIPS) {
                    // When behind, runs up to MAX_FRAME_SKIPS extra updates without drawing. Any
                    // lag beyond that is dropped.
                    update();
                    timeDiff += FRAME_PERIOD;
                    framesSkipped++;
                }
                if (framesSkipped > 0) {
                    Log.d(TAG, "Skipped frames: " + framesSkipped);
                }
            }
        }
    }

    private void draw() {
        if (!surfaceHolder.getSurface().isValid()) {
            return;
        }

        canvas = null;
        try {
            // lockCanvas may return null. Posting in finally releases the canvas even when render
            // throws.
            canvas = surfaceHolder.lockCanvas();
            synchronized (surfaceHolder) {
                if (canvas != null) {
                    gameSurfaceView.render(canvas);
                }
            }
        } finally {
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void update() {
        // Whole milliseconds. Updates under 1 ms apart pass 0, and that time is not carried
        // forward.
        long elapsedTime = (System.nanoTime() - lastUpdateTime)/1000000L; // Converted to millisecond to be coherent with Android graphics utility.
        gameSurfaceView.update(elapsedTime);
        lastUpdateTime = System.nanoTime();
    }
}
