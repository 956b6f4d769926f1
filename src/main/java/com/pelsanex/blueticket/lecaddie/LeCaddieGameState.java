package com.pelsanex.blueticket.lecaddie;

import android.content.Context;

import com.pelsanex.blueticket.gametools.GameListener;
import com.pelsanex.blueticket.gametools.GameState;

class LeCaddieGameState extends GameState {
    /**
     * Negative, so that in getCaddieAnimationDuration a higher score yields a shorter duration.
     */
    private static final float SPEED_DECREASE_PER_HIT = -0.125f;

    /**
     * @param context      current context to access resources
     * @param gameListener The game listener, which define required callbacks
     */
    LeCaddieGameState(final Context context, final GameListener gameListener) {
        super(context, gameListener, LaCaddieGameConfig.START_TIME_DURATION_IN_MS, LaCaddieGameConfig.GAME_DURATION_IN_MS,
                LaCaddieGameConfig.SCORE_TO_WIN, LaCaddieGameConfig.MAX_FAULT);
    }

    @Override
    public void reset() {
        super.reset();
        startRound();
    }

    /**
     * A score of 0 or 1 gives 0. A score of 2 gives 2.0, 6 gives 1.5, and 10 or more gives the
     * floor of 1.
     */
    float getCaddieAnimationDuration() {
        if (currentScore < LaCaddieGameConfig.SCORE_NUMBER_TO_START_MOVING_CADDIE) {
            return 0.0f;
        }
        // Minimum duration of 1, decreasing by 0.125 per hit
        return Math.max((currentScore - 18) * SPEED_DECREASE_PER_HIT, 1);
    }
}
