// Stand-in for jrejaud's viewpagerindicator2 CirclePageIndicator, which no registry serves: a row of
// centred page dots under a ViewPager, the current page's dot filled, following page scrolls and
// adapter changes.
package com.github.jrejaud.viewpagerindicator2;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private float pageOffset;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override public void onChanged() { requestLayout(); invalidate(); }
    };

    public CirclePageIndicator(Context context) { this(context, null); }

    public CirclePageIndicator(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(Color.TRANSPARENT);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFDDDDDD);
        strokePaint.setStrokeWidth(density);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager view) {
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        watchAdapter();
        currentPage = viewPager.getCurrentItem();
        pageOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) throw new IllegalStateException("ViewPager has not been bound.");
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) { this.listener = listener; }
    public void setFillColor(int color) { fillPaint.setColor(color); invalidate(); }
    public void setPageColor(int color) { pagePaint.setColor(color); invalidate(); }
    public void setStrokeColor(int color) { strokePaint.setColor(color); invalidate(); }
    public void setStrokeWidth(float width) { strokePaint.setStrokeWidth(width); invalidate(); }
    public void setRadius(float radius) { this.radius = radius; requestLayout(); invalidate(); }

    private void watchAdapter() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == observedAdapter) return;
        if (observedAdapter != null) observedAdapter.unregisterDataSetObserver(observer);
        observedAdapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
    }

    private int count() {
        watchAdapter();
        return observedAdapter == null ? 0 : observedAdapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float stroke = strokePaint.getStrokeWidth();
        int w = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count() * 2 * radius
                + Math.max(0, count() - 1) * radius + stroke);
        int h = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + stroke);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        if (count == 0) return;
        if (currentPage >= count) currentPage = count - 1;
        float step = 3 * radius;
        float inner = getWidth() - getPaddingLeft() - getPaddingRight();
        float left = getPaddingLeft() + (inner - (count - 1) * step) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float hasStroke = strokePaint.getStrokeWidth() > 0 ? strokePaint.getStrokeWidth() / 2f : 0;
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            if (Color.alpha(pagePaint.getColor()) != 0) canvas.drawCircle(cx, cy, radius - hasStroke, pagePaint);
            if (hasStroke > 0) canvas.drawCircle(cx, cy, radius, strokePaint);
        }
        canvas.drawCircle(left + (currentPage + pageOffset) * step, cy, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        pageOffset = 0;
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
