package com.pelsanex.blueticket.lataupe;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.pelsanex.blueticket.gametools.GameBitmap;
import com.pelsanex.blueticket.gametools.GameObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

class Mole extends GameObject {

    @Retention(RetentionPolicy.SOURCE)
    @interface MoleType {}
    static final int LECLERC_TICKET = 0, MOLE = 1, EXPENSIVE_TICKET = 2;

    private final Rect hitRect = new Rect();         // Clickable area on screen
    private final Rect imageRect = new Rect();       // Visible part of the bitmap
    public boolean isRising = true;                  // true if moving from ground to exposed
    public boolean isGone = false;                   // true once totally back under the ground
    public GameBitmap moleBitmap;                    // Global mole / giftcard sprite

    private double displayRatePxPerMs;              // Display rate for the object animation
    private long displayDurationInMs;              // How long the object is displayed till needing to disappear
    private long displayTimeLeftInMs;              // Time left while fully displayed
    private final int moleType;

    Mole(LaTaupeGameResources resources, int moleType) {
        super();

        this.moleType = moleType;

        // Any other type leaves moleBitmap null, and setPosition then fails on it.
        switch (moleType) {
            case MOLE:
                moleBitmap = resources.moleBitmap;
                break;
            case LECLERC_TICKET:
                moleBitmap = resources.leclercTicketBitmap;
                break;
            case EXPENSIVE_TICKET:
                moleBitmap = resources.expensiveTicketBitmap;
                break;
        }
    }

    public void setPosition(int xPos, int yPos) {
        // Setup  bitmap position display: animate from ground to full display
        hitRect.left = xPos;
        // top equals bottom, so the hit area starts with zero height and grows through update.
        hitRect.top = hitRect.bottom = yPos;
        hitRect.right = hitRect.left + moleBitmap.getWidth();

        imageRect.left = 0;
        imageRect.right = moleBitmap.getWidth();
        imageRect.top = 0;
        imageRect.bottom = 0;

        // Initial values (na until next display times)
        displayTimeLeftInMs = 0;
        isRising = true;
    }

    public void setDuration(long timeToDisplayFullSprite, long timeToDisplay) {
        // Example: a 200 px sprite over 200 ms gives 1 px/ms. A zero duration gives an infinite
        // rate, so the sprite shows fully in one update.
        displayRatePxPerMs = (double)moleBitmap.getHeight() / (double)timeToDisplayFullSprite;
        displayDurationInMs = timeToDisplay;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(moleBitmap.getBitmap(), imageRect, hitRect, null);
    }

    @Override
    public void update(long timeElapsedinMs) {
        // Update display state if in displaying the full image
        if (displayTimeLeftInMs > 0) {
           // Countdown while fully shown. Time past zero is not carried into the descent.
           displayTimeLeftInMs -= timeElapsedinMs;
           return;
        }

        // Elevation (or down) of the mole bitmap based on game rules
        int scrollY = (int) (displayRatePxPerMs * timeElapsedinMs);
        if(isRising) {
            imageRect.bottom += scrollY;

            int bitmapHeight = moleBitmap.getHeight();
            // The clamp keeps the equality test below reachable after a large step.
            if (imageRect.bottom > bitmapHeight) {
                imageRect.bottom = bitmapHeight;
            }

            // Mole totally rising, and so ready to go down after some time
            if (imageRect.bottom == bitmapHeight) {
                isRising = false;
                displayTimeLeftInMs = displayDurationInMs;
            }
        }
        else {
            imageRect.bottom -= scrollY;
            if (imageRect.bottom < 0) {
                imageRect.bottom = 0;
            }

            // Mole totally dug under the ground
            if (imageRect.bottom == 0) {
                isGone = true;
            }
        }

        // The bottom stays fixed, so the visible slice and hit area grow upward from the ground
        // line.
        hitRect.top = hitRect.bottom - imageRect.bottom;
    }

    public boolean isHit(int x, int y) {
        // Hits count while rising or fully shown, never while going down.
        return hitRect.contains(x, y) && (isRising || displayTimeLeftInMs > 0);
    }

    public boolean isLeclercTicket() { return moleType == LECLERC_TICKET; }

    public boolean isExpensiveTicket() { return moleType == EXPENSIVE_TICKET; }
}
