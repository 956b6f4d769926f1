/*
 * Game constants; the activity uses NUM_OF_RECIPES as both the round count and a lose-message
 * argument.
 */
package com.pelsanex.blueticket.cuisto;

class CuistoGameConfig {
    static final long GAME_DURATION_IN_MS = 120 * 1000;
    static final long START_TIME_DURATION_IN_MS = 3500L;
    static final int MAX_FAULT = 3;
    static final int SCORE_TO_WIN = 5;
    static final int NUM_OF_RECIPES = 2;
}
