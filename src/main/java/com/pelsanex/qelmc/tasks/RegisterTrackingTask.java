/*
 * Sends a screen or action path to the tracking call and logs it verbosely first.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.qelmc.util.QLog;

import de.greenrobot.event.util.AsyncExecutor;

public class RegisterTrackingTask implements AsyncExecutor.RunnableEx {

    private final String screenPath;

    public RegisterTrackingTask(String screenPath) {
        this.screenPath = screenPath;
    }

    @Override
    public void run() throws Exception {
        QLog.v(this, "Track screen/action: " + screenPath);
        // Tracking failures are logged as warnings and never rethrown, so callers that run this
        // inline, such as UpdatePlayerTask, carry on regardless.
        try {
            EZAuthClient.sharedInstance().track(screenPath);
        } catch (Exception e) {
            QLog.w(this, "Tracking of screen/action " + screenPath + " failed: " + e.toString());
        }
    }
}
