package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZAuthClient;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

/**
 * Bets the given number of tickets on the next draw and posts whether the server took the bet.
 */
public class RegisterBetTicketsTask implements AsyncExecutor.RunnableEx {

    public static class BetTicketsResult {
        private final boolean updated;

        protected BetTicketsResult(boolean updated) {
            this.updated = updated;
        }

        public boolean isUpdated() {
            return updated;
        }
    }

    private final int ticketsBet;

    public RegisterBetTicketsTask(int ticketsBet) {
        this.ticketsBet = ticketsBet;
    }

    @Override
    public void run() throws Exception {
        final int statusCode = EZAuthClient.sharedInstance().betTickets(ticketsBet);
        EventBus.getDefault().post(new BetTicketsResult(statusCode == 200));
    }
}
