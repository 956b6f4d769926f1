/*
 * Fetches the latest draw result through EZAuthClient and posts it. A null reply or a missing
 * winner list is replaced by a DrawResult with an empty list, so subscribers never get a null
 * list.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.DrawResult;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.util.ArrayList;

public class GetDrawResultTask implements AsyncExecutor.RunnableEx {
    @Override
    public void run() throws Exception {
        DrawResult drawResult = EZAuthClient.sharedInstance().getDrawResult();
        if (drawResult == null || drawResult.getWinnerList() == null) {
            drawResult = new DrawResult();
            drawResult.setWinnerList(new ArrayList<>());
        }

        EventBus.getDefault().post(drawResult);
    }
}
