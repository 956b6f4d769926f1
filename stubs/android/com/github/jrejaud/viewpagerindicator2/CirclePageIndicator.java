// Stand-in for jrejaud's viewpagerindicator2 CirclePageIndicator, which no registry serves: a row of
// centred page dots under a ViewPager, the current page's dot filled, following page scrolls and
// adapter changes.
package com.github.jrejaud.viewpagerindicator2;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private int currentPage;
    private float pageOffset;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override public void onChanged() { requestLayout(); invalidate(); }
    };

    /**
     * attrs reach only the View superclass: radius (3 dp) and colours are fixed here, whereas the
     * library's indicator reads them from style attributes.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFDDDDDD);
        strokePaint.setStrokeWidth(density);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
    }

    /**
     * Unlike the library, which throws when the ViewPager has no adapter, a pager without one is
     * accepted here and shows no dots.
     */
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
        for (int i = 0; i < count; i++) canvas.drawCircle(left + i * step, cy, radius, strokePaint);
        canvas.drawCircle(left + (currentPage + pageOffset) * step, cy, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        pageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
