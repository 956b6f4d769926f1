/*
 * Draws a score bar of twelve labelled ticks, a fill whose width follows the points within the
 * current 1000-point window, and a caption. Every constructor inflates part_scorebar through init.
 * updatePoints then sets tick visibility and labels, resizes the fill, formats the caption, and
 * animates the fill once the next layout pass completes.
 */
package com.pelsanex.qelmc.gui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.util.Animations;

public class ScorebarView extends RelativeLayout {

	/**
	 * Each tick stands for 100 points and each window for 1000, so a full window reaches ten of
	 * the twelve drawn ticks.
	 */
	private static final float POINTS_PER_TICK = 100f;
	private static final int POINTS_IN_SCREEN = 1000;
	private static final int DRAW_TICKS = 12;
	private LinearLayout tickWrapper;
	private LinearLayout backWrapper;
	private View pointsView;
	private TextView pointsText;
	
	public ScorebarView(Context context) {
		super(context);
		init();
	}
	public ScorebarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public ScorebarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.part_scorebar, this);
		backWrapper = (LinearLayout)findViewById(R.id.back_wrapper);
		tickWrapper = (LinearLayout)findViewById(R.id.tick_wrapper);
		pointsView = findViewById(R.id.points_view);
		pointsText = (TextView)findViewById(R.id.points_text);
	}

    /**
     * For 2350 points, offset is 2 and rest is 350.
     */
    public void updatePoints(int currentPoints) {
        int offset = currentPoints / POINTS_IN_SCREEN;
        int rest = currentPoints % POINTS_IN_SCREEN;
        for (int i = 0; i < DRAW_TICKS; i++) {
            // This is a float comparison: 350 gives 3.5, so only ticks 1 to 3 pass.
            if (i + 1 < rest / POINTS_PER_TICK) {
            	TextView tick = (TextView)tickWrapper.getChildAt(i);
            	// offset * DRAW_TICKS / 12 * 10 evaluates left to right to offset * 10; for 2350
            	// points the labels read 21t, 22t and 23t.
            	tick.setText(Integer.toString((i + 1) + offset * DRAW_TICKS / 12 * 10) + "t");
            	tick.setVisibility(View.VISIBLE);
            } else {
            	// A tick not yet reached is hidden in the front row, and its label (24t onward in
            	// the example) is shown in the back row instead.
            	tickWrapper.getChildAt(i).setVisibility(View.INVISIBLE);
            	TextView back = (TextView)backWrapper.getChildAt(i);
            	back.setText(Integer.toString((i + 1) + offset * DRAW_TICKS / 12 * 10) + "t");
            	back.setVisibility(View.VISIBLE);
            }
        }
        // The fill width is the tick width times the fractional tick count, so 350 points give 3.5
        // tick widths.
        float barWidthPx = getResources().getDimension(R.dimen.pointsbar_tick_width) * (rest / POINTS_PER_TICK);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int)barWidthPx, (int)getResources().getDimension(R.dimen.pointsbar_height));
        pointsView.setLayoutParams(rlp);
        SpannableString points = new SpannableString(getResources().getString(R.string.game_xpoints, currentPoints));
        // The formatted caption must contain a newline; the text before it is drawn at twice the
        // normal size.
        points.setSpan(new RelativeSizeSpan(2f), 0, points.toString().indexOf("\n"), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        pointsText.setText(points);
        
        // The listener removes itself on its first callback, so the fill grows once per call,
        // after the new layout params have been laid out.
        if (getViewTreeObserver().isAlive()) {
        	getViewTreeObserver().addOnGlobalLayoutListener(
        			new ViewTreeObserver.OnGlobalLayoutListener() {
        				@SuppressLint("NewApi") @SuppressWarnings("deprecation")
        				@TargetApi(16)
						@Override
		        		public void onGlobalLayout() {
		        			// removeOnGlobalLayoutListener exists from API 16 on; older versions
		        			// use the deprecated name.
		        			if (Build.VERSION.SDK_INT >= 16) {
		        				getViewTreeObserver().removeOnGlobalLayoutListener(this);
		        			} else {
		        				getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        			}
		        			Animations.growView(pointsView, 0, 1, pointsText);
		        		}
        			}
        		);
    	}
	}
}
