/*
 * Represents one tappable item of a recipe: its bitmap, its label, the location it is placed at,
 * and whether it is still shown. Each time setCenterPoint receives a screen point, it turns it
 * into a hit rectangle and a label position, which draw and isHit then use. A null point clears
 * both, so the item is neither drawn nor hittable. Hiding through isVisible is a separate switch,
 * set by Recipe.
 */
package com.pelsanex.blueticket.cuisto;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.text.TextPaint;

import com.pelsanex.blueticket.gametools.GameBitmap;
import com.pelsanex.blueticket.gametools.GameResources;

class Ingredient extends GameResources {

    /**
     * Decoded as ARGB_8888 in the constructor; its width and height set the size of the hit
     * rectangle.
     */
    private GameBitmap bitmap;
    private CuistoGameResources gameResources;

    private int gameWidth;

    // GPS Location
    Location location;
    String name;
    /**
     * Starts true; it is cleared when the item is hit and set again when a new location is
     * generated.
     */
    boolean isVisible;

    // Bounds
    private RectF hitRect;
    private PointF textPosition;

    Ingredient(Resources res, CuistoGameResources gameResources, int drawableId, String name) {
        bitmap = new GameBitmap(res, drawableId, Bitmap.Config.ARGB_8888);
        this.name = name;
        this.gameResources = gameResources;
        this.isVisible = true;
    }

    @Override
    public void cleanUp() {
        bitmap.cleanUp();
    }

    @Override
    public void resize(int canvasWidth, int canvasHeight, float maxWidth, float maxHeight, float scaleFactor) {
        this.gameWidth = canvasWidth;
        this.bitmap.resize(scaleFactor);
    }

    public boolean isHit(float hitX, float hitY) {
        // RectF.contains counts the left and top edges as inside but not the right and bottom
        // ones.
        return isVisible && hitRect != null && hitRect.contains(hitX, hitY);
    }

    public void draw(Canvas canvas) {

        if(!isVisible) return;

        if(hitRect != null) {
            // Draw the ingredient image
            bitmap.draw(canvas, hitRect.left, hitRect.top);
        }

        if(textPosition != null) {
            canvas.drawText(name, textPosition.x, textPosition.y, gameResources.whiteTextSmallPaint);
        }
    }

    public void setCenterPoint(PointF centerPoint) {

        if(centerPoint == null) {
            // Center point is null means the ingredient is not displayed
            hitRect = null;
            textPosition = null;
        } else {
            // Get the drawn bitmap size
            float imageWidth = bitmap.getWidth();
            float imageHeight = bitmap.getHeight();

            // Calculate positions to draw bitmap
            float halfImageWidth = imageWidth * 0.5f;
            float halfImageHeight = imageHeight * 0.5f;

            // For a 100 by 80 bitmap centred at (200, 300), this gives left 150, right 250, top
            // 260 and bottom 340.
            hitRect = new RectF();
            hitRect.left = centerPoint.x - halfImageWidth;
            hitRect.right = centerPoint.x + halfImageWidth;
            hitRect.top = centerPoint.y - halfImageHeight;
            hitRect.bottom = centerPoint.y + halfImageHeight;

            // Get centered text width
            Rect rect = new Rect();
            TextPaint whiteTextSmallPaint = gameResources.whiteTextSmallPaint;
            whiteTextSmallPaint.getTextBounds(name, 0, name.length(), rect);

            textPosition = new PointF();
            // The label is centred under the image. With a 60 px wide label in that example, x =
            // 150 + (100 - 60) / 2 = 170, and y = 260 + 80 = 340 puts the text baseline on the
            // image's bottom edge.
            textPosition.x = hitRect.left + ((imageWidth - rect.width()) * 0.5f);
            textPosition.y = hitRect.top + imageHeight;
        }
    }

}
