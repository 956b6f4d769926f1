// Stand-in for play-services-maps' MapView, which no registry here serves (the maps renderer is a
// host service): a flat-coloured view that draws the GoogleMap's markers at their Web Mercator
// positions around the camera target; tapping a marker counts as a click on its info window.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFE8E4D8);
        paint.setColor(0xFFD32F2F);
    }

    public GoogleMap getMap() { return map; }

    /**
     * These lifecycle forwards do nothing here, and getMap never returns null, whatever calls were
     * made.
     */
    public void onCreate(Bundle savedInstanceState) {}
    public void onResume() {}
    public void onPause() {}
    public void onDestroy() {}
    public void onSaveInstanceState(Bundle outState) {}
    public void onLowMemory() {}

    /** Screen position of a point: {x, y} in view pixels. */
    private float[] project(LatLng p) {
        double size = 256 * getResources().getDisplayMetrics().density * Math.pow(2, map.zoom);
        return new float[] {
                (float) (getWidth() / 2.0 + (mercX(p) - mercX(map.target)) * size),
                (float) (getHeight() / 2.0 + (mercY(p) - mercY(map.target)) * size) };
    }

    private static double mercX(LatLng p) { return (p.longitude + 180) / 360; }

    private static double mercY(LatLng p) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = 6 * getResources().getDisplayMetrics().density;
        for (Marker m : map.markers) {
            float[] xy = project(m.getPosition());
            Drawable icon = null;
            try {
                if (m.getIconResourceId() != 0) icon = ContextCompat.getDrawable(getContext(), m.getIconResourceId());
            } catch (RuntimeException e) {
                icon = null;
            }
            if (icon != null && icon.getIntrinsicWidth() > 0) {
                int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
                icon.setBounds((int) xy[0] - w / 2, (int) xy[1] - h, (int) xy[0] + w / 2, (int) xy[1]);
                icon.draw(canvas);
            } else {
                canvas.drawCircle(xy[0], xy[1], r, paint);
            }
        }
    }

    /**
     * Touches never pan or zoom the camera here, unlike the library's map; only moveCamera moves
     * it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && map.infoWindowClickListener != null) {
            float reach = 24 * getResources().getDisplayMetrics().density;
            for (int i = map.markers.size() - 1; i >= 0; i--) {
                Marker m = map.markers.get(i);
                float[] xy = project(m.getPosition());
                if (Math.hypot(event.getX() - xy[0], event.getY() - xy[1] + reach / 2) < reach) {
                    map.infoWindowClickListener.onInfoWindowClick(m);
                    return true;
                }
            }
        }
        return true;
    }
}
