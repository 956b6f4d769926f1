/*
 * Models one hole on the field: its background bitmap, its screen position, a hit rectangle, and
 * at most one mole. The hole positions, updates and draws that mole until the mole reports itself
 * gone.
 */
package com.pelsanex.blueticket.lataupe;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.pelsanex.blueticket.gametools.GameObject;

class Hole extends GameObject {
    private static final int HIT_HEIGHT = 83;

    Mole mole;
    final Rect hitRect;
    private int left;
    private int bottom;
    private Bitmap backgroundBitmap;

    Hole() {
        this.mole = null;
        this.backgroundBitmap = null;
        this.hitRect = new Rect();
    }

    /**
     * left and bottom are design units scaled to the screen, while the bitmap width is used as
     * already resized. The hit zone rises HIT_HEIGHT design units above the bottom, so bottom 215
     * at scaleHeight 2 gives bottom 430 and top 264.
     */
    public void setBitmapAndPosition(Bitmap backgroundBitmap, int left, int bottom, float scaleWidth, float scaleHeight) {
        this.backgroundBitmap = backgroundBitmap;
        this.left = (int) (left * scaleWidth);
        this.bottom = (int) (bottom * scaleHeight);
        this.hitRect.left = this.left;
        this.hitRect.right = this.left + backgroundBitmap.getWidth();
        this.hitRect.bottom = this.bottom;
        this.hitRect.top = (int) (this.bottom - HIT_HEIGHT * scaleHeight);
    }

    @Override
    public void update(long deltaTimeInMs) {
        if (isEmpty()) return;

        // Dropping a gone mole here makes the hole empty again, so the spawner can reuse it.
        if (mole.isGone)
            mole = null;
        else
            mole.update(deltaTimeInMs);
    }

    @Override
    public void draw(Canvas canvas) {
        // The background is drawn bottom-aligned on the stored bottom edge, so holes of different
        // heights share a baseline.
        canvas.drawBitmap(backgroundBitmap, left, (bottom - backgroundBitmap.getHeight()), null);

        if (isEmpty()) return;

        this.mole.draw(canvas);
    }

    public void displayMole(Mole mole) {
        this.mole = mole;
        // Centers the mole horizontally over the hole and anchors it at the hole's bottom edge.
        mole.setPosition(this.left + (backgroundBitmap.getWidth() - mole.moleBitmap.getWidth()) / 2, bottom);
        this.mole.isRising = true;
    }

    public boolean isEmpty() {
        return this.mole == null;
    }

    public boolean isHit(int x, int y) {
        return hitRect.contains(x, y);
    }

    public boolean isMoleHit(int x, int y) {
        return mole != null && mole.isHit(x, y);
    }
}
