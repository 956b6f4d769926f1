/*
 * Sends the five push-notification switches to the server: draw, tickets won, week winners, top
 * 100 and share experience. They go in a fixed positional order, and the constructor takes them in
 * that same order, so swapping two arguments changes the wrong setting. No event is posted, and
 * exceptions reach the executor.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZAuthClient;

import de.greenrobot.event.util.AsyncExecutor;

public class UpdatePushSettingsTask implements AsyncExecutor.RunnableEx {

    private final boolean pushDraw;
    private final boolean pushTicketsWon;
    private final boolean pushWeekWinners;
    private final boolean pushTop100;
    private final boolean pushShareExperience;

    public UpdatePushSettingsTask(boolean pushDraw, boolean pushTicketsWon, boolean pushWeekWinners, boolean pushTop100, boolean pushShareExperience) {
        this.pushDraw = pushDraw;
        this.pushTicketsWon = pushTicketsWon;
        this.pushWeekWinners = pushWeekWinners;
        this.pushTop100 = pushTop100;
        this.pushShareExperience = pushShareExperience;
    }

    @Override
    public void run() throws Exception {
        EZAuthClient.sharedInstance().pushSettingsUpdate(pushDraw, pushTicketsWon, pushWeekWinners, pushTop100, pushShareExperience);
    }
}
