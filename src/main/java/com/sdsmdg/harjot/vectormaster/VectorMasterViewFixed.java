/*
 * Adds to VectorMasterView a constructor that loads a vector by resource id, a point hit test over
 * its path models, and helpers to resize and to give every path one fill colour.
 */
package com.sdsmdg.harjot.vectormaster;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.sdsmdg.harjot.vectormaster.models.PathModel;

public class VectorMasterViewFixed extends VectorMasterView {
    /**
     * resources and the resource id are both set before buildVectorModel runs, so the model is
     * built from this id.
     */
    public VectorMasterViewFixed(Context context, int resId) {
        super(context);
        this.resources = context.getResources();
        setResID(resId);
        buildVectorModel();
    }

    public VectorMasterViewFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VectorMasterViewFixed(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PathModel pathHit(float x, float y) {
        RectF rectOfInterest = new RectF(x, y, x + 1, y + 1);
        Path pointPath = new Path();
        pointPath.addRect(rectOfInterest, Path.Direction.CW);
        // Paths are tested in getPathModels order, and the first whose intersection with the probe
        // has non-empty bounds is returned; null means none was hit. After the reset, later
        // iterations probe with only the radius 1 circle.
        for (PathModel pathModel : vectorModel.getPathModels()) {
            pointPath.addCircle(x, y, 1, Path.Direction.CW);
            pointPath.close();
            Path hitPath = new Path(pathModel.getPath()); //deep clone as op works in place
            hitPath.op(pointPath, Path.Op.INTERSECT);
            // path still available as op doesn't modify point path, but we can clear it not to keep garbage
            pointPath.reset();
            RectF bounds = new RectF();
            hitPath.computeBounds(bounds, true);
            // dump points' paths have 0 boundary
            if (!bounds.isEmpty()) {
                return pathModel;
            }
        }
        return null;
    }

    public void setSize(int width, int height) {
        // The current width and height fields are passed as the old size.
        onSizeChanged(width, height, this.width, this.height);
    }

    public void clear(int color) {
        for (PathModel pathModel : vectorModel.getPathModels()) {
            pathModel.setFillColor(color);
        }
    }
}
