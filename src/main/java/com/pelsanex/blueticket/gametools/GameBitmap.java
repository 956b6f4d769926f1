/*
 * Wraps one decoded bitmap, taken from a Drawable, a resource id or a drawable resource name, and
 * keeps a scaled copy beside it that every draw and size query uses. Both references start out
 * pointing at the same decoded bitmap. resize replaces the scaled one and recycles the previous
 * copy only when it is not the original, so the original stays available as the source for later
 * resizes. cleanUp recycles both and leaves the object unusable.
 */
package com.pelsanex.blueticket.gametools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.pelsanex.qelmc.util.Util;

/**
 * Help manage bitmap resources.
 */
public class GameBitmap {
    //=====================================================
    // Paintings...
    //=====================================================
    public final static Paint DRAWABLE_PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);
    static {
        // Shared by every instance: turns on dithering and bitmap filtering for smoother drawing
        // of scaled images.
        DRAWABLE_PAINT.setDither(true);
        DRAWABLE_PAINT.setFilterBitmap(true);
    }

    //=====================================================
    // Bitmaps...
    //=====================================================
    private Bitmap originalBitmap;
    /**
     * Either the same object as originalBitmap or a separate copy owned by this instance; only a
     * separate copy may be recycled on resize.
     */
    private Bitmap scaledBitmap;

    public GameBitmap(Drawable drawable) {
        //===========================================================
        // !!! BITMAP will be immediately allocated !!!
        //===========================================================
        scaledBitmap = this.originalBitmap = Util.drawableToBitmap(drawable);
    }

    public GameBitmap(Resources resources, int resourceId, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inPreferredConfig is a request, and the decoder may still choose another config for some
        // images.
        options.inPreferredConfig = config;

        scaledBitmap = this.originalBitmap = BitmapFactory.decodeResource(resources, resourceId, options);
    }

    public GameBitmap(Context context, String drawableName, Bitmap.Config config) {
        Resources resources = context.getResources();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;

        // getIdentifier looks the name up among the drawables of this app's package; a name with
        // no match gives id 0.
        int resId = resources.getIdentifier(drawableName, "drawable", context.getPackageName());
        scaledBitmap = this.originalBitmap = BitmapFactory.decodeResource(resources, resId, options);
    }

    public void resize(int width, int height) {
        // The identity check matters because createScaledBitmap returns the source itself when the
        // requested size equals it, so the scaled bitmap can be the original.
        if (scaledBitmap != null && scaledBitmap != originalBitmap) {
            scaledBitmap.recycle();
        }
        scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true);
    }

    public void resize(float scale) {
        if (scaledBitmap != null && scaledBitmap != originalBitmap) {
            scaledBitmap.recycle();
        }
        // Scales within 0.00001 of 1 count as 1 and reuse the original without allocating.
        if (scale > 0.99999 && scale < 1.00001) {
            // no scaling needed...
            scaledBitmap = originalBitmap;
        } else {
            // Sizes truncate toward zero, so scale 0.5 on 201x120 gives 100x60; a scale small
            // enough to yield 0 makes createScaledBitmap throw.
            int width = (int) (originalBitmap.getWidth() * scale);
            int height = (int) (originalBitmap.getHeight() * scale);
            scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true);
        }
    }

    public void draw(Canvas canvas, PointF position) {
        canvas.drawBitmap(scaledBitmap, position.x, position.y, null);
    }

    public void draw(Canvas canvas, float x, float y) {
        canvas.drawBitmap(scaledBitmap, x, y, null);
    }

    public void draw(Canvas canvas, Matrix matrix) {
        canvas.drawBitmap(scaledBitmap, matrix, null);
    }

    public Bitmap getBitmap() {
        return scaledBitmap;
    }

    public int getWidth() {
        // Width and height come from the scaled bitmap, so they change after resize; after cleanUp
        // this reference is null.
        return scaledBitmap.getWidth();
    }

    public int getHeight() {
        return scaledBitmap.getHeight();
    }

    public void cleanUp() {
        // Both references are set to null so later calls cannot reach recycled pixels.
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
    }
}
