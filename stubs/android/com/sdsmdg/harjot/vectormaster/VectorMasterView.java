// Stand-in for vectormaster's VectorMasterView, which no registry serves: reads a vector drawable
// XML resource (viewport, <group> transforms, named <path>s with pathData, fill/stroke colours and
// alphas, strokeWidth), builds each Path with androidx.core's PathParser, fits the viewport into
// the view (uniform scale, centred) and draws the paths. In layouts the drawable is named by the
// res-auto attribute vector_src (format reference).
package com.sdsmdg.harjot.vectormaster;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.PathParser;

import com.sdsmdg.harjot.vectormaster.models.PathModel;
import com.sdsmdg.harjot.vectormaster.models.VectorModel;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayDeque;

public class VectorMasterView extends View {
    protected Resources resources;
    protected VectorModel vectorModel = new VectorModel();
    protected int resID = 0;
    protected int width = 0, height = 0;

    public VectorMasterView(Context context) {
        super(context);
        resources = context.getResources();
    }

    public VectorMasterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VectorMasterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resources = context.getResources();
        if (attrs != null) {
            resID = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "vector_src", 0);
        }
        buildVectorModel();
    }

    public void setResID(int resID) { this.resID = resID; }

    /** Parses the drawable named by resID into vectorModel (an empty model when resID is 0). */
    public void buildVectorModel() {
        vectorModel = new VectorModel();
        if (resID == 0) return;
        XmlResourceParser xpp = resources.getXml(resID);
        ArrayDeque<Matrix> groups = new ArrayDeque<>();
        groups.push(new Matrix());
        try {
            for (int ev = xpp.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xpp.next()) {
                if (ev == XmlPullParser.END_TAG && "group".equals(xpp.getName())) {
                    groups.pop();
                }
                if (ev != XmlPullParser.START_TAG) continue;
                String tag = xpp.getName();
                if ("vector".equals(tag)) {
                    vectorModel.setViewportWidth(floatAttr(xpp, "viewportWidth", 1));
                    vectorModel.setViewportHeight(floatAttr(xpp, "viewportHeight", 1));
                } else if ("group".equals(tag)) {
                    float px = floatAttr(xpp, "pivotX", 0), py = floatAttr(xpp, "pivotY", 0);
                    Matrix m = new Matrix();
                    m.postTranslate(-px, -py);
                    m.postScale(floatAttr(xpp, "scaleX", 1), floatAttr(xpp, "scaleY", 1));
                    m.postRotate(floatAttr(xpp, "rotation", 0));
                    m.postTranslate(floatAttr(xpp, "translateX", 0) + px, floatAttr(xpp, "translateY", 0) + py);
                    m.postConcat(groups.peek());
                    groups.push(m);
                } else if ("path".equals(tag)) {
                    String data = attr(xpp, "pathData");
                    Path path = data == null ? new Path() : PathParser.createPathFromPathData(data);
                    if ("evenOdd".equals(attr(xpp, "fillType")) || "1".equals(attr(xpp, "fillType"))) {
                        path.setFillType(Path.FillType.EVEN_ODD);
                    }
                    path.transform(groups.peek());
                    PathModel model = new PathModel(attr(xpp, "name"), path);
                    model.setFillColor(withAlpha(colorAttr(xpp, "fillColor"), floatAttr(xpp, "fillAlpha", 1)));
                    model.setStrokeColor(withAlpha(colorAttr(xpp, "strokeColor"), floatAttr(xpp, "strokeAlpha", 1)));
                    model.setStrokeWidth(floatAttr(xpp, "strokeWidth", 0));
                    vectorModel.getPathModels().add(model);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read vector drawable " + resID, e);
        } finally {
            xpp.close();
        }
        scalePaths();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        scalePaths();
    }

    /** Fits the viewport into width x height, keeping its aspect ratio, centred. */
    protected void scalePaths() {
        Matrix m = new Matrix();
        float scale = 1f;
        if (width > 0 && height > 0) {
            float vw = vectorModel.getViewportWidth(), vh = vectorModel.getViewportHeight();
            scale = Math.min(width / vw, height / vh);
            m.setScale(scale, scale);
            m.postTranslate((width - vw * scale) / 2f, (height - vh * scale) / 2f);
        }
        for (PathModel p : vectorModel.getPathModels()) p.transform(m, scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (PathModel p : vectorModel.getPathModels()) p.draw(canvas);
    }

    private static String attr(XmlResourceParser xpp, String name) {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            if (name.equals(xpp.getAttributeName(i))) return xpp.getAttributeValue(i);
        }
        return null;
    }

    private static float floatAttr(XmlResourceParser xpp, String name, float def) {
        String v = attr(xpp, name);
        if (v == null) return def;
        try {
            return Float.parseFloat(v.replaceAll("[a-z]+$", ""));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private int colorAttr(XmlResourceParser xpp, String name) {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            if (!name.equals(xpp.getAttributeName(i))) continue;
            int ref = xpp.getAttributeResourceValue(i, 0);
            if (ref != 0) return resources.getColorStateList(ref, null).getDefaultColor();
            // aapt stores a colour as a typed int; its string form drops leading zeros (#00000000 reads "#0")
            return xpp.getAttributeIntValue(i, Color.TRANSPARENT);
        }
        return Color.TRANSPARENT;
    }

    private static int withAlpha(int color, float alpha) {
        return Color.argb(Math.round(Color.alpha(color) * Math.max(0, Math.min(1, alpha))),
                Color.red(color), Color.green(color), Color.blue(color));
    }
}
