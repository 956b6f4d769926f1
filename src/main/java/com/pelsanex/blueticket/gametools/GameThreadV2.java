/*
 * Runs a game loop on its own thread that calls the view's update at a fixed 70 ticks per second
 * and draws a frame on every pass. When behind, it runs catch-up updates, at most ten per pass,
 * then draws one frame while holding a lock on the surface holder. setRunning(false) ends the loop
 * after the current pass.
 */
package com.pelsanex.blueticket.gametools;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class GameThreadV2 extends Thread {
    private static final String TAG = GameThreadV2.class.getSimpleName();
    private static final long TICKS_PER_SECOND = 70;
    /**
     * About 14.29 ms in nanoseconds: 1000000000 / 70 = 14285714.
     */
    private static final long SKIP_TICKS = 1000000000 / TICKS_PER_SECOND;
    private static final long MAX_FRAME_SKIP = 10;

    private final SurfaceHolder surfaceHolder;
    private final GameSurfaceView gameSurfaceView;

    private volatile boolean isRunning;

    GameThreadV2(SurfaceHolder surfaceHolder, GameSurfaceView gameSurfaceView) {
        this.surfaceHolder = surfaceHolder;
        this.gameSurfaceView = gameSurfaceView;
        isRunning = false;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void run() {
        //===========================================================
        // Initialize
        //===========================================================
        long nextGameTick = System.nanoTime();
        long lastUpdateTime = System.nanoTime();

        while (isRunning) {
            int frameSkipped = 0;
            // If more than ten ticks are overdue, the rest are handled on later passes, since
            // nextGameTick stays behind.
            while (System.nanoTime() > nextGameTick && frameSkipped < MAX_FRAME_SKIP) {
                // world update...
                long elapsedTime = (System.nanoTime() - lastUpdateTime) / 1000000L; // ns to millisecond

                // (because of thread, elapsedTime may become < 1ms; so add a check)...
                if (elapsedTime > 0) {
                    // update game state...
                    gameSurfaceView.update(elapsedTime);
                }
                // The schedule advances in fixed steps, but update receives the real milliseconds
                // elapsed since the last update.
                nextGameTick += SKIP_TICKS;
                frameSkipped++;
                // Reset even when update was skipped, so sub-millisecond gaps are dropped rather
                // than carried over.
                lastUpdateTime = System.nanoTime();
            }

            // With no tick due and no sleep, the loop goes straight back to drawing, so frames
            // render as fast as lockCanvas returns.
            if (!surfaceHolder.getSurface().isValid()) {
                continue;
            }

            Canvas canvas = null;
            try {
                canvas = surfaceHolder.lockCanvas();
                if (null == canvas) {
                    // A continue inside try still runs finally, which skips the unlock because
                    // canvas is null.
                    continue;
                }

                synchronized (surfaceHolder) {
                    gameSurfaceView.render(canvas);
                }
            }
            finally {
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
