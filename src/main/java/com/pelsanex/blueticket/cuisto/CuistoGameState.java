/*
 * Configures the shared GameState with this game's start delay, game duration, winning score and
 * fault limit from CuistoGameConfig.
 */
package com.pelsanex.blueticket.cuisto;

import android.content.Context;

import com.pelsanex.blueticket.gametools.GameListener;
import com.pelsanex.blueticket.gametools.GameState;

class CuistoGameState extends GameState {
    CuistoGameState(Context context, GameListener gameListener) {

        super(context, gameListener, CuistoGameConfig.START_TIME_DURATION_IN_MS, CuistoGameConfig.GAME_DURATION_IN_MS,
                CuistoGameConfig.SCORE_TO_WIN, CuistoGameConfig.MAX_FAULT);
    }
}
