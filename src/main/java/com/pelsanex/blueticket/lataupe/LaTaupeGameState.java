package com.pelsanex.blueticket.lataupe;

import android.content.Context;

import com.pelsanex.blueticket.gametools.GameListener;
import com.pelsanex.blueticket.gametools.GameState;
import com.pelsanex.qelmc.util.Util;

class LaTaupeGameState extends GameState {
    private static final int GAME_DURATION_IN_SECOND = 120;
    private int[] molesDisplay;
    private int moleDisplayNextIndex;

    LaTaupeGameState(Context context, GameListener gameListener) {
        super(context, gameListener,
                LaTaupeGameConfig.START_TIME_DURATION_IN_MS,
                LaTaupeGameConfig.GAME_DURATION_IN_MS,
                LaTaupeGameConfig.SCORE_TO_WIN,
                LaTaupeGameConfig.MAX_FAULT);

        // reset fills molesDisplay before startRound, so the first getNextMole reads a filled
        // array.
        reset();
        startRound();
    }

    @Override
    public void reset() {
        super.reset();

        moleDisplayNextIndex = 0;

        // create array to contain the moles order and type, needed to replay same positions quickly when cycling among the moles
        molesDisplay = new int[GAME_DURATION_IN_SECOND];

        // fill the mole list, so we can quickly fetch the next one and display information
        for(int i = 0; i < LaTaupeGameConfig.NUM_OF_EXPENSIVE_PRICE; ) {
            // A slot drawn again is drawn anew, so a round holds exactly 12 expensive tickets.
            int slot = Util.randInt(0, molesDisplay.length-1);
            if (molesDisplay[slot] != Mole.EXPENSIVE_TICKET) {
                molesDisplay[slot] = Mole.EXPENSIVE_TICKET;
                ++i;
            }
        }
        for(int i=0; i<molesDisplay.length; ++i) {
            // Every other slot gets a type from LECLERC_TICKET to MOLE, so the array only holds
            // known mole types.
            if (molesDisplay[i] != Mole.EXPENSIVE_TICKET)
                molesDisplay[i] = Util.randInt(Mole.LECLERC_TICKET, Mole.MOLE);
        }
    }

    @Override
    public boolean onHitMiss() {
        boolean result = super.onHitMiss();

        if ( !result ) {
            // The 5000 ms timer shift applies only when super.onHitMiss returns false.
            setGameTimer(LaTaupeGameConfig.TIME_LOST_AFTER_FAILED);
        }

        return result;
    }

    // depending of the time spent in the level, mole animation gets faster (harder to hit)
    long getAnimationDurationInMs() {
        long msTime = getGameTime();
        if ( msTime < 5000) {
            return 200;
        }
        else if ( msTime < 10000) {
            return 100;
        }
        else {
            return 60;
        }
    }

    // depending of the time spent in the level, mole stays visible for a shorter time (harder to hit)
    long getDisplayDurationInMs() {
        long msTime = getGameTime();
        if ( msTime < 5000) {
            return 1500;
        }
        else if ( msTime < 10000) {
            return 1000;
        }
        else {
            return 700;
        }
    }

    // depending of the time spent in the level, moles appear more often (harder to hit)
    long getNextMoleDurationInMs() {
        long msTime = getGameTime();
        long result;

        if ( msTime < 5000) {
            result = 2000;
        }
        else if ( msTime < 10000) {
            result = 1000;
        }
        else {
            result = 400;
        }
        // The ±800 ms jitter can go below zero (400 - 800 = -400), so the result is clamped to 0.
        result += Util.randInt(-800, 800);
        return result < 0 ? 0 : result;
    }

    Mole getNextMole(LaTaupeGameResources resources) {
        // NOTE : while we use a random list, predictable print order will likely be unnoticed by the player
        Mole mole = new Mole(resources, molesDisplay[moleDisplayNextIndex]);
        // Wraps at 120 entries, so the same type sequence repeats until the next reset.
        moleDisplayNextIndex = (moleDisplayNextIndex+1) % molesDisplay.length;
        return mole;
    }
}
