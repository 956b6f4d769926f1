/*
 * Registers a finished ticket, but only when it is completed and not yet registered. The task
 * fetches the next draw, stores that draw's end date on the ticket, reports the ticket's total
 * time to the server and posts the ticket with the returned rank. Every exception is caught and
 * logged.
 */
package com.pelsanex.qelmc.tasks;

import android.content.Context;
import android.util.Log;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.Draw;
import com.pelsanex.ezauth.json.RankV4;
import com.pelsanex.qelmc.model.BlueTicket;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

public class NewTicketCompletedTask implements AsyncExecutor.RunnableEx {

    /**
     * Event payload in which rankV4 stays null until the server call returns. As a non-static
     * inner class, each instance keeps a reference to its task.
     */
    public class NewTicketCompleted {
        public BlueTicket blueTicket;
        public RankV4 rankV4;

        public NewTicketCompleted(BlueTicket blueTicket) {
            this.blueTicket = blueTicket;
        }
    }

    private final NewTicketCompleted newTicketCompleted;
    private final Context context;

    public NewTicketCompletedTask(Context context, BlueTicket blueTicket) {
        newTicketCompleted = new NewTicketCompleted(blueTicket);
        this.context = context;
    }

    @Override
    public void run() {
        try {
            if (!newTicketCompleted.blueTicket.isRegistered())
            {
                //if the ticket is complete
                if (newTicketCompleted.blueTicket.isCompleted()) {
                    //get date of next draw to know when the ticket will be "qualified" (the next draw that will occur)
                    Draw draw = EZAuthClient.sharedInstance().getNextDrawV4();
                    // With no next draw, the ticket is left untouched and no event is posted.
                    if (draw != null) {
                        newTicketCompleted.blueTicket.drawDate = draw.getEndDate();
                        // The local save happens before the server call, so if newTicketCompleted
                        // throws, the ticket keeps its draw date but no event is posted.
                        newTicketCompleted.blueTicket.save(context);

                        //save the ticket to ezauth
                        newTicketCompleted.rankV4 = EZAuthClient.sharedInstance().newTicketCompleted((int) newTicketCompleted.blueTicket.totalTime());

                        EventBus.getDefault().post(newTicketCompleted);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(NewTicketCompletedTask.class.getSimpleName(), e.getMessage(), e);
        }
    }
}
