/*
 * Holds the game's tuning constants: hole and ticket counts, the winning score, the game length,
 * the fault limit, a time penalty, and the start delay, with all times in milliseconds.
 */
package com.pelsanex.blueticket.lataupe;

class LaTaupeGameConfig {
    static final int NUM_OF_EXPENSIVE_PRICE = 12;
    static final int NUM_OF_HOLES = 12;
    static final int SCORE_TO_WIN = 12;
    static final long GAME_DURATION_IN_MS = 120 * 1000; // 2 mins
    static final int MAX_FAULT = 3;
    /**
     * Stored as a negative number, so adding it to a time subtracts five seconds.
     */
    static final long TIME_LOST_AFTER_FAILED = -5 * 1000;
    static final long START_TIME_DURATION_IN_MS = 3500;
}
