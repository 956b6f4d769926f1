/*
 * Base SurfaceView for a game. It registers itself for surface callbacks, runs a GameThreadV2 loop
 * while the surface exists, and records the surface size with scale factors against a 375x596
 * reference layout. Subclasses supply update and render, which the thread calls, plus reset and
 * resume. The thread is created in surfaceCreated and joined in surfaceDestroyed or pause, so the
 * loop stops before the surface goes away.
 */
package com.pelsanex.blueticket.gametools;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Reference size in pixels that layout values are designed for; scaleWidth and scaleHeight map
     * it onto the real surface.
     */
    private static final float GAME_ORIGINAL_WIDTH = 375f;
    private static final float GAME_ORIGINAL_HEIGHT = 596f;

    //=====================================================
    // Game surface thread...
    //=====================================================
    protected final SurfaceHolder surfaceHolder;
    protected GameThreadV2 gameThread;
    protected int gameWidth;
    protected int gameHeight;
    protected float scaleWidth;
    protected float scaleHeight;
    protected float imageScale;
    protected float scaledDensity;

    public boolean isSurfaceReady;

    public GameSurfaceView(final Context context) {
        super(context);

        this.surfaceHolder = getHolder();

        initialize();
    }

    public GameSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.surfaceHolder = getHolder();

        initialize();
    }

    public GameSurfaceView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        this.surfaceHolder = getHolder();

        initialize();
    }

    private void initialize() {
        //===========================================================
        // Surface view components...
        //===========================================================
        isSurfaceReady = false;
        scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // Registering the callback is what delivers surfaceCreated, surfaceChanged and
        // surfaceDestroyed to this view.
        surfaceHolder.addCallback(this);
        setFocusable(true);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        //=============================================================
        // Create the thread...
        //=============================================================
        if (gameThread != null) {
            // A leftover thread is joined first, so only one loop draws on the holder.
            stopGameThread();
        }

        gameThread = new GameThreadV2(holder, this);
        gameThread.setRunning(true);
        gameThread.start();
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {

        gameWidth = width;
        gameHeight = height;
        // A 1080x1788 surface gives scaleWidth 2.88 and scaleHeight 3.0; with scaledDensity 3,
        // imageScale is 0.96.
        scaleWidth = width / GAME_ORIGINAL_WIDTH;
        scaleHeight = height / GAME_ORIGINAL_HEIGHT;
        imageScale = scaleWidth / scaledDensity;

        // Marks that gameWidth, gameHeight and the scales now hold the current surface's values.
        isSurfaceReady = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //=======================================================
        // Stop any existing thread...
        //=======================================================
        stopGameThread();
        isSurfaceReady = false;
    }

    public void pause() {
        stopGameThread();
    }

    public void cleanUp() {
        // After this the view no longer gets surface callbacks, so no new thread is started.
        surfaceHolder.removeCallback(this);
    }

    private void stopGameThread() {
        // A thread that exists but has already stopped running is dropped without a join.
        if (gameThread != null && gameThread.isRunning()) {
            gameThread.setRunning(false);

            boolean retry = true;
            // The join blocks the calling thread until the loop exits; an interrupt just retries
            // the join.
            while(retry) {
                try {
                    gameThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                }
            }
        }
        gameThread = null;
    }

    public abstract void reset();
    public abstract void resume();
    public abstract void update(long elapsedTime);
    public abstract void render(Canvas canvas);
}
