// Stand-in for vectormaster's PathModel, which no registry serves: one named <path> of a vector
// drawable, kept in viewport units and, after VectorMasterView sizes it, in view pixels.
package com.sdsmdg.harjot.vectormaster.models;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class PathModel {
    private final String name;
    private final Path originalPath;
    private final Path path = new Path();
    private int fillColor = Color.TRANSPARENT;
    private int strokeColor = Color.TRANSPARENT;
    private float strokeWidth;
    private float scale = 1f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PathModel(String name, Path originalPath) {
        this.name = name;
        this.originalPath = originalPath;
        path.set(originalPath);
    }

    public String getName() { return name; }

    /** The path in view pixels (viewport units until the view is sized). */
    public Path getPath() { return path; }

    public void setFillColor(int fillColor) { this.fillColor = fillColor; }
    public void setStrokeColor(int strokeColor) { this.strokeColor = strokeColor; }
    public void setStrokeWidth(float strokeWidth) { this.strokeWidth = strokeWidth; }

    /** Maps the viewport path to view pixels; the scale also widens the stroke. */
    public void transform(Matrix matrix, float scale) {
        originalPath.transform(matrix, path);
        this.scale = scale;
    }

    public void draw(Canvas canvas) {
        if (Color.alpha(fillColor) != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawPath(path, paint);
        }
        if (Color.alpha(strokeColor) != 0 && strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth * scale);
            canvas.drawPath(path, paint);
        }
    }
}
