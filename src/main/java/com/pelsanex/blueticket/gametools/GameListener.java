/*
 * Callbacks GameState fires when rounds start or finish and when the game ends, with a win flag.
 */
package com.pelsanex.blueticket.gametools;

public interface GameListener {
    void onGameFinished(boolean won);
    void onRoundStarted(int round);
    void onRoundFinished();
}
