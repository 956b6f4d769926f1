/*
 * Tracks one game session: a start countdown, then a game countdown, a score against a target,
 * misses and rounds, with lives kept on the current BlueTicket read from Preferences. startRound
 * runs the start countdown, and when it ends the game timer starts and the listener gets
 * onRoundStarted. Hits and misses come in through onHitSuccess and onHitMiss, which decide whether
 * the round is finished, the game is won or it is lost, and notify the GameListener. The timers
 * are Android CountDownTimer objects whose callbacks write the public time fields, which the view
 * reads for display.
 */
package com.pelsanex.blueticket.gametools;

import android.content.Context;
import android.os.CountDownTimer;

import com.pelsanex.qelmc.model.BlueTicket;
import com.pelsanex.qelmc.util.Preferences;

/**
 * Help managing a game state: time count down, score.
 */
public abstract class GameState {
    private static final int NUM_OF_MS_PER_SECOND = 1000;

    private static final int DEFAULT_MAX_ROUND = 1;
    /**
     * May be null; without it the start countdown still sets isStarted, but the game timer is
     * never started.
     */
    private final GameListener gameListener;

    private final long gameDuration;
    private final long startDuration;
    private final int maxScore;
    private final int maxFault;
    protected final Context context;

    private CountDownTimer countDownGameTimer;
    private CountDownTimer countDownStartTimer;
    public boolean isStarted;
    public boolean isRunning;
    public long startTimeLeft;
    public int currentScore;
    public int currentRound;
    public long gameTimeLeft;
    public int faultCount;
    private int maxRound;

    /**
     * Durations are in milliseconds; currentRound starts at 1, and maxRound stays 1 until
     * setMaxRound changes it.
     */
    public GameState(Context context, GameListener gameListener, long startDuration, long gameDuration, int maxScore, int maxFault) {
        this.context = context;
        this.gameListener = gameListener;
        this.maxScore = maxScore;
        this.maxFault = maxFault;
        this.gameDuration = gameDuration;
        this.startDuration = startDuration;
        this.maxRound = DEFAULT_MAX_ROUND;
        this.currentRound = 1;

        //===========================================
        // Initialize other fields...
        //===========================================
        reset();
    }

    /**
     * Leaves currentRound, maxRound and any running timers untouched; it only restores the flags,
     * score, fault count and both time budgets.
     */
    public void reset() {
        isStarted = false;
        isRunning = false;
        currentScore = 0;
        faultCount = 0;
        gameTimeLeft = gameDuration;
        startTimeLeft = startDuration;
    }

    public long getGameTime() {
        // Elapsed play time: a 60000 ms budget with 45000 left gives 15000.
        return gameDuration - gameTimeLeft;
    }

    protected void setGameTimer(long offset) {
        // Cancels any previous game timer first, so two timers never write gameTimeLeft at once.
        stopTimer();

        //===========================================
        // Initialize game timer...
        //===========================================
        if (gameTimeLeft + offset <= 0) {
            gameTimeLeft = 0;
            onGameFinished();
            return;
        }

        // Ticks every second and records the milliseconds left, so gameTimeLeft can lag real time
        // by up to a second.
        countDownGameTimer = new CountDownTimer((gameTimeLeft + offset), NUM_OF_MS_PER_SECOND) {
            @Override
            public void onTick(long millisUntilFinished) {
                gameTimeLeft = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // Ticks come once a second, so the last value seen is never 0 and can exceed
                // 1000 ms after a resume. Forcing 0 makes isLose true.
                gameTimeLeft = 0;
                onGameFinished();
            }
        };
        countDownGameTimer.start();
        isRunning = true;
    }

    protected boolean isRoundFinished() {
        // Time must still be left: reaching the target after the clock hits 0 does not finish a
        // round.
        return (currentScore >= maxScore && gameTimeLeft > 0);
    }

    protected boolean isWon() {
        // The same test as isRoundFinished plus the final round; with maxRound 3, reaching the
        // target wins only during round 3.
        return (currentScore >= maxScore && gameTimeLeft > 0 && currentRound >= maxRound);
    }

    protected boolean isLose() {
        // Lost when the ticket has no lives left or the game timer ran out; lives are read from
        // Preferences on every call.
        return !Preferences.from(context).getCurrentBlueTicket().hasLive() || gameTimeLeft == 0;
    }

    /**
     * By default, game is played (win or lose) in one round.
     * You can call this method to win only after a certain number of rounds.
     *
     * @param maxRound Round number
     */
    public void setMaxRound(int maxRound) {
        this.maxRound = maxRound;
    }

    public void startRound() {
        //===========================================
        // Prepare a new round...
        //===========================================
        isStarted = false;
        currentScore = 0;
        startTimeLeft = startDuration;
        // Cancels a previous start countdown, which also clears isStarted, before a new one
        // replaces it.
        stopStartTimer();

        //=============================
        // Initialize game start timer...
        //=============================
        countDownStartTimer = new CountDownTimer(startTimeLeft, NUM_OF_MS_PER_SECOND) {
            @Override
            public void onTick(long millisUntilFinished) {
                startTimeLeft = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                isStarted = true;
                // Clearing the reference makes isStarting report false once the countdown is over.
                countDownStartTimer = null;
                if (gameListener != null) {
                    startGame();
                    gameListener.onRoundStarted(currentRound);
                }
            }
        };
        countDownStartTimer.start();
    }

    public boolean onHitMiss() {
        faultCount++;
        // maxFault is the divisor and must be non-zero; every maxFault-th miss costs a life, so
        // with maxFault 3 the misses numbered 3, 6 and 9 each cost one.
        if (faultCount % maxFault == 0) {
            // Cut lives...
            final BlueTicket blueTicket = Preferences.from(context).getCurrentBlueTicket();
            blueTicket.decreaseLives(context);
            if (!blueTicket.hasLive()) {
                onGameFinished();
                return true;
            }
        }
        return false;
    }

    public boolean onHitSuccess() {
        currentScore++;
        // Win is checked before round end because both share the score and time test and only the
        // round count separates them; with maxScore 10 and maxRound 3, the 10th hit of round 1
        // starts round 2, while the 10th hit of round 3 wins.
        if (isWon()) {
            onGameFinished();
            return true;
        } else if (isRoundFinished()) {
            onRoundFinished();
        }
        return false;
    }

    public String getDisplayScore(boolean withSpaces) {
        return String.valueOf(currentScore) + (withSpaces ? " / " : "/") + String.valueOf(maxScore);
    }

    public String getDisplayRound(boolean withSpaces) {
        // Shows completed rounds, since currentRound is the round in play: during round 2 of 3
        // this gives 1/3, and once the game is won it gives 3/3.
        return String.valueOf(isWon() ? maxRound : (currentRound - 1)) + (withSpaces ? " / " : "/") + String.valueOf(maxRound);
    }

    public String getCurrentCountDownDisplay() {
        // Integer division truncates, so 2500 ms left shows 2.
        return String.valueOf((int) (startTimeLeft / NUM_OF_MS_PER_SECOND));
    }

    public void resumeGame() {
        // Restarts the game timer only after the start countdown has ended and while neither win
        // nor loss holds, continuing from the last recorded gameTimeLeft.
        if (isStarted && !isFinished()) {
            setGameTimer(0);
        }
    }

    public void pauseGame() {
        // gameTimeLeft keeps its last ticked value, so resumeGame can continue from it.
        stopTimer();
    }

    public void cleanUp() {
        stopStartTimer();
        stopTimer();
    }

    public boolean isFinished() {
        return isWon() || isLose();
    }

    public boolean isStarting() {
        return countDownStartTimer != null;
    }

    //====================================================
    // Private methods...
    //====================================================
    private void onGameFinished() {
        if (gameListener != null) {
            // The listener is told before lives are cut, with isWon evaluated at this moment.
            gameListener.onGameFinished(isWon());
        }
        if (isLose()) {
            // Cut lives...
            Preferences.from(context).getCurrentBlueTicket().decreaseLives(context);
        }
        stopTimer();
    }

    private void onRoundFinished() {
        // Clearing isStarted stops resumeGame from restarting the timer until the next start
        // countdown ends.
        isStarted = false;
        // The next round starts from nought: a finished round's score would count towards a win.
        currentScore = 0;
        currentRound++;
        if (gameListener != null) {
            gameListener.onRoundFinished();
        }
        stopTimer();
    }

    private void startGame() {
        setGameTimer(0);
    }

    private void stopStartTimer() {
        if (countDownStartTimer != null) {
            countDownStartTimer.cancel();
            countDownStartTimer = null;
            // isStarted is only changed here when a start countdown was actually cancelled.
            isStarted = false;
        }
    }

    private void stopTimer() {
        if (countDownGameTimer != null) {
            countDownGameTimer.cancel();
            countDownGameTimer = null;
        }
        // Cleared even when no timer existed, so isRunning is false after any stop.
        isRunning = false;
    }
}
