package com.pelsanex.blueticket.lecaddie;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Handle animation of ticket throw
 */
class ThrowAnimation implements ValueAnimator.AnimatorUpdateListener {
    /**
     * The ticket shrinks from full size to 30% while it flies.
     */
    private static final float MAX_SCALE = 1.0f;
    private static final float MIN_SCALE = 0.3f;
    private static final String SCALE_PROPERTY = "scale";
    private static final String TRANSLATION_X_PROPERTY = "translationX";
    private static final String TRANSLATION_Y_PROPERTY = "translationY";

    private ValueAnimator animator;
    float scale, stepX, stepY;
    boolean isFinished;

    /**
     * Shared setup for both throw kinds. A cancelled animation also sets isFinished, so a cancel
     * ends the throw like a normal end.
     */
    private ThrowAnimation(final long animationDuration) {
        animator = new ValueAnimator();
        animator.setDuration(animationDuration);
        animator.addUpdateListener(this);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isFinished = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isFinished = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        isFinished = false;
    }

    /**
     * Animate a throw-in
     *
     * @param animationDuration The animation duration in ms
     * @param objectRect        The rectangle of object that will be animated
     * @param xStop             The target position X
     * @param yStop             The target position Y
     */
    ThrowAnimation(final long animationDuration, final RectF objectRect, final float xStop, final float yStop) {
        // Moves the object's top-left corner from its current position to the target while it
        // shrinks.
        this(animationDuration);
        final PropertyValuesHolder scale = PropertyValuesHolder.ofFloat(SCALE_PROPERTY, MAX_SCALE, MIN_SCALE);
        final PropertyValuesHolder x = PropertyValuesHolder.ofFloat(TRANSLATION_X_PROPERTY, objectRect.left, xStop);
        final PropertyValuesHolder y = PropertyValuesHolder.ofFloat(TRANSLATION_Y_PROPERTY, objectRect.top, yStop);
        animator.setValues(scale, x, y);
        animator.start();
    }

    /**
     * Animate a throw-out
     *
     * @param animationDuration The animation duration in ms
     * @param objectRect        The rectangle of object that will be animated
     * @param xSpeed            The horizontal speed in pixels per second
     * @param ySpeed            The vertical speed in pixels per second
     * @param gameWidth         The game width in pixels, prevent thrown item to run too far
     * @param gameHeight        The game height in pixels, prevent thrown item to run too far
     */
    ThrowAnimation(final long animationDuration, final RectF objectRect, final float xSpeed, final float ySpeed, final int gameWidth, final int gameHeight) {
        this(animationDuration);
        // The factor is speed / 2000 seconds, so the distance grows with the square of the speed.
        // At 1000 px/s the factor is 0.5 and the distance is 500 px. At 2000 px/s it is 2000 px.
        final float scaledAnimationDuration = (float) Math.sqrt(xSpeed * xSpeed + ySpeed * ySpeed) / 200.0f * 0.1f;
        final PointF distance = new PointF(xSpeed * scaledAnimationDuration, ySpeed * scaledAnimationDuration);
        float xStop = objectRect.centerX() + distance.x;
        float yStop = objectRect.centerY() + distance.y;
        // The stop point is clamped into the game area so a fast swipe cannot send the ticket off
        // screen.
        xStop = Math.min(Math.max(0, xStop), gameWidth);
        yStop = Math.min(Math.max(0, yStop), gameHeight);
        final PropertyValuesHolder scale = PropertyValuesHolder.ofFloat(SCALE_PROPERTY, MAX_SCALE, MIN_SCALE);
        final PropertyValuesHolder x = PropertyValuesHolder.ofFloat(TRANSLATION_X_PROPERTY, objectRect.left, xStop);
        final PropertyValuesHolder y = PropertyValuesHolder.ofFloat(TRANSLATION_Y_PROPERTY, objectRect.top, yStop);
        animator.setValues(scale, x, y);
        animator.start();
    }

    /**
     * These fields keep the last animated values for the ticket to read when it draws.
     */
    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        scale = (Float) animation.getAnimatedValue(SCALE_PROPERTY);
        stepX = (Float) animation.getAnimatedValue(TRANSLATION_X_PROPERTY);
        stepY = (Float) animation.getAnimatedValue(TRANSLATION_Y_PROPERTY);
    }

    public boolean isStarted() {
        return animator.isStarted();
    }
}
