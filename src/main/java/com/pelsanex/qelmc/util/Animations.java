/*
 * Two view transitions: fadeFlip cross-fades one view in while another fades out and is then
 * hidden. FlipListener turns any ValueAnimator's fraction into a card flip, rotating and shrinking
 * the front view in the first half and the back view in the second, and swapping their visibility
 * at the midpoint.
 */
package com.pelsanex.qelmc.util;

import android.animation.ValueAnimator;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class Animations {

    public static void fadeFlip(final View in, final View out) {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(out, "alpha", 1f, 0f);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(in, "alpha", 0f, 1f);
        // in is made transparent before it becomes visible, so it never shows at its old alpha for
        // a frame before the fade starts.
        in.setAlpha(0f);
        in.setVisibility(View.VISIBLE);

        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.playTogether(fadeOut, fadeIn);
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // out keeps its layout space until both fades have ended.
                out.setVisibility(View.GONE);
            }
        });
        mAnimationSet.start();
    }

    public static class FlipListener implements ValueAnimator.AnimatorUpdateListener {
        private final View frontView;
        private final View backView;
        private boolean flipped;

        public FlipListener(final View frontView, final View backView) {
            this.frontView = frontView;
            this.backView = backView;
            backView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationUpdate(final ValueAnimator animation) {
            final float value = animation.getAnimatedFraction();
            // A parabola with its low point at the midpoint: fraction 0 or 1 gives 1.0, 0.25 gives
            // 0.625, and 0.5 gives 0.5, so the views shrink toward the edge-on moment.
            final float scaleValue = 2f * (value - 0.5f) * (value - 0.5f) + 0.5f;
            if (value <= 0.5f) {
                frontView.setRotationY(180f * value);
                frontView.setScaleX(scaleValue);
                frontView.setScaleY(scaleValue);
                // The flag limits the visibility swap to once per crossing, and it swaps back if
                // the fraction returns below 0.5.
                if (flipped) setStateFlipped(false);
            } else {
                backView.setRotationY(-180f * (1f - value));
                backView.setScaleX(scaleValue);
                backView.setScaleY(scaleValue);
                if (!flipped) setStateFlipped(true);
            }
        }

        private void setStateFlipped(boolean flipped) {
            this.flipped = flipped;
            frontView.setVisibility(flipped ? View.GONE : View.VISIBLE);
            backView.setVisibility(flipped ? View.VISIBLE : View.GONE);
        }
    }
}
