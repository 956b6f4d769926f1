/*
 * Ends the current player session by delegating to EZPlayer with the given preferences on the
 * executor's thread; any exception propagates to the executor.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.util.Preferences;

import de.greenrobot.event.util.AsyncExecutor;

public class LogoutTask implements AsyncExecutor.RunnableEx {

    private final Preferences preferences;

    public LogoutTask(Preferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void run() throws Exception {
        EZPlayer.instance().logoutSessionPlayer(preferences);
    }
}
