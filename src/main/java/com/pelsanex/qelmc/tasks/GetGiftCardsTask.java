/*
 * Fetches the gift cards list from EZAuthClient and posts the returned object directly, so
 * subscribers match on that returned type.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZAuthClient;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

public class GetGiftCardsTask implements AsyncExecutor.RunnableEx {
    @Override
    public void run() throws Exception {

        EventBus.getDefault().post(EZAuthClient.sharedInstance().getGiftCardsList());
    }
}
