/*
 * Lays out wrapped, centered text with StaticLayout and builds a rectangle around its widest line,
 * centered across the given width. That rectangle is both the drawn background and the touch area.
 * Padding grows it, showHide turns both drawing and hit testing on or off, and draw centers the
 * text vertically inside the current rectangle.
 */
package com.pelsanex.blueticket.gametools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Help drawing and manipulate a text inside a background.
 * Could be used as Button or Text view.
 */
public class GameTextWithBackground {
    private final float roundedCornerBigSize;
    private final StaticLayout textLayout;
    private final Paint backgroundPaint;

    private final RectF backgroundRect;

    private boolean isShown;

    public GameTextWithBackground(String text, float top, float width, float roundedCornerBigSize,
                                  TextPaint textPaint, Paint backgroundPaint) {

        //===================================================
        // Initialize
        //===================================================
        this.backgroundPaint = backgroundPaint;
        this.backgroundRect = new RectF();
        this.roundedCornerBigSize = roundedCornerBigSize;
        this.isShown = true;

        //===========================================
        // Initialize text...
        //===========================================
        textLayout = new StaticLayout(text, textPaint, (int) width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

        //===============================================
        // Compute text width (widest line)...
        //===============================================
        float w = 0;
        // The widest line sets the background width, so short text gets a narrow box rather than
        // one spanning the full width.
        for (int j = 0; j < textLayout.getLineCount(); j++) {
            if (textLayout.getLineWidth(j) > w) {
                w = textLayout.getLineWidth(j);
            }
        }

        //===============================================
        // Compute layout coordinates...
        //===============================================
        backgroundRect.top = top;
        backgroundRect.bottom = backgroundRect.top + textLayout.getHeight();
        // Centered within 0..width: a width of 300 and a widest line of 120 give left 90 and right
        // 210.
        backgroundRect.left = (width - w) * 0.5f;
        backgroundRect.right = backgroundRect.left + w;
    }

    public void setPadding(float left, float top, float right, float bottom) {
        // Padding adds to the current edges, so repeated calls accumulate.
        backgroundRect.left -= left;
        backgroundRect.top -= top;
        backgroundRect.right += right;
        backgroundRect.bottom += bottom;
    }

    public boolean isHit(float x, float y) {
        return isShown && backgroundRect.contains(x, y);
    }

    public void showHide(boolean show) {
        isShown = show;
    }

    public RectF getRect() {
        // Returns the live rectangle, so changing it moves both the background and the hit area.
        return backgroundRect;
    }

    public void draw(Canvas canvas) {
        if (isShown) {
            if (backgroundPaint != null) {
                canvas.drawRoundRect(backgroundRect, roundedCornerBigSize, roundedCornerBigSize, backgroundPaint);
            }
            canvas.save();
            // No horizontal shift is needed because the layout already centers each line across
            // the width; vertical centering keeps text in place under uneven padding, so top 10
            // and bottom 30 give rect.top T-10 and an offset of T+10.
            canvas.translate(0, backgroundRect.top + (backgroundRect.height() - textLayout.getHeight()) * 0.5f);
            textLayout.draw(canvas);
            canvas.restore();
        }
    }
}
