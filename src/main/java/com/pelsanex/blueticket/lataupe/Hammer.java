/*
 * Plays a short hammer-strike animation over a hole's hit rectangle. display arms it, update
 * advances a timer and rebuilds two drawing matrices, and draw paints the hammer and, from partway
 * through the run, an impact bitmap. The timer also serves as the on/off flag, because
 * isDisplaying only compares it with the 600 ms length.
 */
package com.pelsanex.blueticket.lataupe;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.pelsanex.blueticket.gametools.GameObject;

class Hammer extends GameObject {
    private static final float DEFAULT_HAMMER_SCALE = 0.7f;
    private static final long ANIMATION_DURATION = 600;

    private float scaleFactor;
    private long displayTimeInMs;
    private final Matrix matrixHammer;
    private final Matrix matrixImpact;
    private boolean showImpactEffect;
    private final LaTaupeGameResources gameResources;
    private Rect hitRect;

    Hammer(LaTaupeGameResources gameResources) {
        this.gameResources = gameResources;
        this.matrixHammer = new Matrix();
        this.matrixImpact = new Matrix();
        // Starting at Long.MAX_VALUE keeps isDisplaying false until display is called, so update
        // and draw do nothing before the first strike.
        this.displayTimeInMs = Long.MAX_VALUE;
        this.showImpactEffect = false;
    }

    public void display(Rect rect) {
        hitRect = rect;
        displayTimeInMs = 0;
        scaleFactor = DEFAULT_HAMMER_SCALE;
        showImpactEffect = false;
        // A zero-length update builds both matrices at once, so the first draw after display is
        // already placed correctly.
        update(0);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isDisplaying()) return;

        gameResources.hammerBitmap.draw(canvas, matrixHammer);

        if (showImpactEffect)
            gameResources.hammerEffectBitmap.draw(canvas, matrixImpact);
    }

    @Override
    public void update(long deltaTime) {
        float scaleRate;

        if (!isDisplaying()) return;

        // The phase is picked from the time after adding the delta, and the whole delta is applied
        // at that phase's rate. With small frames the scale goes from 0.7 to 0.9 by 100 ms, down
        // to 0.5 by 300 ms, back to 0.7 by 400 ms, then holds until 600 ms.
        displayTimeInMs += deltaTime;

        // Grow, shrink on impact, then grow back
        if (displayTimeInMs >= 0 && displayTimeInMs < 100)
            scaleRate = 0.002f;
        else if (displayTimeInMs >= 100 && displayTimeInMs < 300)
            scaleRate = -0.002f;
        else if (displayTimeInMs >= 300 && displayTimeInMs < 400)
            scaleRate = 0.002f;
        else
            scaleRate = 0;

        // The impact bitmap appears from 200 ms, midway through the shrink, and stays on for the
        // rest of the run.
        if (displayTimeInMs >= 200)
            showImpactEffect = true;

        scaleFactor += scaleRate * deltaTime;

        // Centers the scaled bitmap in the rectangle. For example, left 20, width 100 and a bitmap
        // 80 wide at scale 0.5 give 20 + (100 - 40) / 2 = 50.
        int x = (int) (this.hitRect.left + (this.hitRect.width() - gameResources.hammerBitmap.getWidth() * scaleFactor) / 2f);
        int y = (int) (this.hitRect.top + (this.hitRect.height() - gameResources.hammerBitmap.getHeight() * scaleFactor) / 2f);

        matrixHammer.reset();
        matrixHammer.setTranslate(x, y);
        // preScale after setTranslate scales the bitmap about its own corner before moving it, so
        // x and y stay its top-left corner.
        matrixHammer.preScale(scaleFactor, scaleFactor);

        x = (int) (this.hitRect.left + (this.hitRect.width() - gameResources.hammerEffectBitmap.getWidth() * scaleFactor) / 2f);
        // The impact bitmap is centered horizontally the same way and placed a quarter of the
        // scaled hammer height below the hammer's top.
        y = (int) (y + (gameResources.hammerBitmap.getHeight() * scaleFactor / 4f));

        matrixImpact.reset();
        matrixImpact.setTranslate(x, y);
        matrixImpact.preScale(scaleFactor, scaleFactor);
    }

    public boolean isDisplaying() {
        return this.displayTimeInMs <= ANIMATION_DURATION;
    }
}
