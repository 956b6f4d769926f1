/*
 * Reports a scan alert and posts whatever the client returns on the default EventBus. It then runs
 * GetPlayerInfoTask inline on the same thread, so that task starts only after the post and is
 * skipped if scanAlert throws.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZAuthClient;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

public class RegisterScanAlertTask implements AsyncExecutor.RunnableEx {

    private final String scanId;

    public RegisterScanAlertTask(String scanId) {
        this.scanId = scanId;
    }

    @Override
    public void run() throws Exception {
        EventBus.getDefault().post(EZAuthClient.sharedInstance().scanAlert(scanId));

        new GetPlayerInfoTask().run();
    }
}
