/*
 * Fetches the next draw from the EZAuth client and posts the Draw itself on the EventBus; nothing
 * is posted when the client returns null, and exceptions reach the executor.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.Draw;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

public class GetNextDrawV4Task implements AsyncExecutor.RunnableEx
{
    @Override
    public void run() throws Exception
    {
        Draw nextDraw = EZAuthClient.sharedInstance().getNextDrawV4();
        if (nextDraw != null) {
            EventBus.getDefault().post(nextDraw);
        }
    }
}
