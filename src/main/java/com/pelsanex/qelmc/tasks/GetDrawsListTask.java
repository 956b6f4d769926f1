/*
 * Fetches the draws list through EZAuthClient, replaces a null reply or list with an empty one,
 * sorts the draws by date and posts the DrawsCmd.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.DrawsCmd;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.util.ArrayList;
import java.util.Collections;

public class GetDrawsListTask implements AsyncExecutor.RunnableEx {
    @Override
    public void run() throws Exception {
        DrawsCmd draws = EZAuthClient.sharedInstance().getDrawsList();
        if (draws == null || draws.getDraws() == null) {
            draws = new DrawsCmd();
            draws.setDraws(new ArrayList<>());
        }

        // Sorts in place, earliest date first, so subscribers receive the draws already in order.
        Collections.sort(draws.getDraws(), (o1, o2) -> o1.getDate().compareTo(o2.getDate()));

        EventBus.getDefault().post(draws);
    }
}
