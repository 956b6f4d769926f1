/*
 * Asks the EZAuth client to send the password for the given email. No event is posted, and any
 * exception reaches the executor.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZAuthClient;

import de.greenrobot.event.util.AsyncExecutor;

public class SendPasswordForEmailTask implements AsyncExecutor.RunnableEx {

    private final String email;

    public SendPasswordForEmailTask(String email) {
        this.email = email;
    }

    @Override
    public void run() throws Exception {
        EZAuthClient.sharedInstance().sendPasswordForEmail(email);
    }
}
