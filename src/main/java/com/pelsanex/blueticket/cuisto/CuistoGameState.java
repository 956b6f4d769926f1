package com.pelsanex.blueticket.cuisto;

import android.content.Context;

import com.pelsanex.blueticket.gametools.GameListener;
import com.pelsanex.blueticket.gametools.GameState;

class CuistoGameState extends GameState {
    CuistoGameState(Context context, GameListener gameListener) {

        // Fixed settings for this game, passed in the order GameState's constructor expects.
        super(context, gameListener, 3500, 120000, 5, 3);
    }
}
