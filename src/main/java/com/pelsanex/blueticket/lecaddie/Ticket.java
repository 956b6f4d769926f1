/*
 * Models one draggable ticket sprite, kept as a bounds rectangle plus a rotation angle. Its
 * position is set through setX, setY or move, and hit tests read that same rectangle. draw places
 * the bitmap at the rectangle's corner unless a throw animation is running; then it uses the
 * animation's step position, rotation and scale. throwOut and throwIn replace any current
 * animation and set isInsideCaddie. isThrowing and isThrowFinished report on whichever animation
 * was set last.
 */
package com.pelsanex.blueticket.lecaddie;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.pelsanex.blueticket.gametools.GameObject;

class Ticket extends GameObject {

    private static final long THROW_IN_ANIMATION_DURATION = 200L;
    private static final long THROW_OUT_ANIMATION_DURATION = 500L;

    private final LeCaddieGameResources gameResources;

    private RectF rect;
    private float orientationInDegrees;

    boolean isLeclercPrice;
    boolean isInsideCaddie;

    private ThrowAnimation throwAnimation;

    /**
     * The rect is always sized from the expensive ticket bitmap, whatever the price flag says. Its
     * right edge is at 0, so the ticket starts just off-screen to the left. Example: a 120x60
     * bitmap with y=500 gives the rect (-120, 440, 0, 500).
     */
    Ticket(LeCaddieGameResources gameResources, boolean isLeclercPrice, float y) {
        this.gameResources = gameResources;
        this.isLeclercPrice = isLeclercPrice;

        orientationInDegrees = 0f;
        rect = new RectF();
        rect.left = -gameResources.expensiveTicketBitmap.getBitmap().getWidth();
        rect.right = 0;
        rect.bottom = y;
        rect.top = y - gameResources.expensiveTicketBitmap.getBitmap().getHeight();

    }

    public float getX() {
        return rect.left;
    }

    public float getY() {
        return rect.top;
    }

    /**
     * Moves only the left edge, so the rect's width changes too; move shifts both horizontal edges
     * and keeps the width.
     */
    public void setX(float x) {
        rect.left = x;
    }

    public void setY(float y) {
        rect.top = y;
    }

    /**
     * Horizontal shift only; top and bottom stay where they are.
     */
    public void move(float x) {
        this.rect.left += x;
        this.rect.right += x;
    }

    public void setOrientation(float orientationInDegrees) {
        this.orientationInDegrees = orientationInDegrees;
    }

    @Override
    public void update(long deltaTimeInMs) {
    }

    @Override
    public void draw(Canvas c) {
        // The save/restore pair keeps the translate, rotate and scale from leaking into later
        // draws on the same canvas.
        c.save();

        // Once any animation exists, the rotation and its scale are applied even after it
        // finishes; only the position falls back to the rect.
        if(throwAnimation != null ){
            if(throwAnimation.isFinished) {
                c.translate(rect.left, rect.top);
            }
            else {
                c.translate(throwAnimation.stepX, throwAnimation.stepY);
            }
            c.rotate(orientationInDegrees);
            c.scale(throwAnimation.scale, throwAnimation.scale);
        }
        else {
            c.translate(rect.left, rect.top);
        }

        // Drawn at (0,0) of the transformed canvas, so the translation alone decides where the
        // top-left corner lands. The price flag picks one of two bitmaps.
        c.drawBitmap((isLeclercPrice ? gameResources.leclercTicketBitmap : gameResources.expensiveTicketBitmap).getBitmap(),0,0, null);
        c.restore();
    }

    /**
     * Tests the stored rect, not the animated on-screen position.
     */
    public boolean isHit(float x, float y) {
        return rect.contains(x, y);
    }

    public void throwOut(float startVx, float startVy, int gameWidth, int gameHeight) {
        throwAnimation = new ThrowAnimation(THROW_OUT_ANIMATION_DURATION, rect, startVx, startVy, gameWidth, gameHeight);

        isInsideCaddie = false;
    }

    public void throwIn(float stopX, float stopY) {
        throwAnimation = new ThrowAnimation(THROW_IN_ANIMATION_DURATION, rect, stopX, stopY);

        isInsideCaddie = true;
    }

    public boolean isThrowing() {
        return throwAnimation != null && throwAnimation.isStarted();
    }

    public boolean isThrowFinished() {
        return throwAnimation != null && throwAnimation.isFinished;
    }
}
