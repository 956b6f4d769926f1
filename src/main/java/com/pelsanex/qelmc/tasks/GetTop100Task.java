/*
 * Fetches the top-100 ranking through the shared EZAuth client and posts it on the default
 * EventBus. A null result posts nothing, and exceptions propagate to the executor.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.RankCmd;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

public class GetTop100Task implements AsyncExecutor.RunnableEx {

    public GetTop100Task() {
    }

    @Override
    public void run() throws Exception {
        final RankCmd rankCmd = EZAuthClient.sharedInstance().getTop100();
        if (rankCmd != null) {
            EventBus.getDefault().post(rankCmd);
        }
    }
}
