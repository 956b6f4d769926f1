/*
 * Timing and scoring constants for the cart game; all durations are in milliseconds.
 */
package com.pelsanex.blueticket.lecaddie;

class LaCaddieGameConfig {
    static final long START_TIME_DURATION_IN_MS = 3500;
    static final long GAME_DURATION_IN_MS = 180 * 1000; // 3 minutes
    static final int MAX_FAULT = 3;
    static final int SCORE_TO_WIN = 10;
    static final int SCORE_NUMBER_TO_START_MOVING_CADDIE = 2;
}
