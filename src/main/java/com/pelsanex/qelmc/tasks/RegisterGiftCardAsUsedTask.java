/*
 * Sets a gift card's state on the server and posts a RegistrationResult telling whether the server
 * answered with status 200.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZAuthClient;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

public class RegisterGiftCardAsUsedTask implements AsyncExecutor.RunnableEx {

    public class RegistrationResult {
        private final boolean updated;

        protected RegistrationResult(boolean updated) {
            this.updated = updated;
        }

        public boolean isUpdated() {
            return updated;
        }
    }

    private final String cardGenCode;
    private final boolean isUsed;

    public RegisterGiftCardAsUsedTask(String cardGenCode, boolean isUsed) {
        this.cardGenCode = cardGenCode;
        this.isUsed = isUsed;
    }

    @Override
    public void run() throws Exception {
        // A true isUsed sends "U" and a false one sends "A".
        final int statusCode = EZAuthClient.sharedInstance().setGiftCardAsUsed(cardGenCode, isUsed?"U":"A");

        /**
         * Send response
         */
        final RegistrationResult result = new RegistrationResult(statusCode==200);
        EventBus.getDefault().post(result);
    }
}
