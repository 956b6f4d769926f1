/*
 * Registers a new player account on a background executor and reports the outcome only through
 * EventBus events. run passes the sign-up fields to EZAuthClient.createPlayer and then branches on
 * the HTTP code in the returned LoginCmd. A failure posts AccountCreationFailed with the server's
 * error text. On success it first runs a tracking task, then stores the session through EZPlayer
 * with the given Preferences, and finally posts the LoginCmd itself so the UI can move on.
 */
package com.pelsanex.qelmc.tasks;

import android.content.Context;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.LoginCmd;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.util.Preferences;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

public class CreatePlayerTask implements AsyncExecutor.RunnableEx {

    private final Context context;
    private final Preferences preferences;
    private final String email;
    private final String facebookId;
    private final String firstname;
    private final String lastname;
    private final String password;
    private final String nickname;
    private final String gender;
    private final String cardcode;
    /**
     * Sent to the server as a decimal string, e.g. 42 becomes "42".
     */
    private final long selectedShopId;

    public CreatePlayerTask(Context c,
                            Preferences p,
                            String email,
                            String fbId,
                            String firstname,
                            String lastname,
                            String password,
                            String nickname,
                            String gender,
                            String cardcode,
                            long selectedShopId) {
        context = c;
        preferences = p;
        this.email = email;
        facebookId = fbId;
        this.firstname = firstname;
        this.lastname = lastname;
        this.password = password;
        this.nickname = nickname;
        this.gender = gender;
        this.cardcode = cardcode;
        this.selectedShopId = selectedShopId;
    }

    @Override
    public void run() throws Exception {

        LoginCmd loginCmd = EZAuthClient.sharedInstance().createPlayer(
                email,
                facebookId,
                firstname,
                lastname,
                password,
                nickname,
                gender,
                cardcode,
                Long.toString(selectedShopId));

        // Only exactly 200 counts as success; any other code, including other 2xx codes such as
        // 201, takes the failure branch.
        int errorCode = loginCmd.getHttpCode();

        if (errorCode != 200) {
            EventBus.getDefault().post(new AccountCreationFailed(loginCmd.getError()));
        } else {
            // Runs inline on this thread before the session is saved, so an exception from it
            // leaves run and skips both the session save and the success post.
            new RegisterTrackingTask("/account/created").run();

            // Save all session info
            EZPlayer.instance().loginSessionPlayer(loginCmd, preferences);

            // inform UI and go on
            EventBus.getDefault().post(loginCmd);
        }
    }

    /**
     * Failure event posted for any non-200 reply; it carries the error text taken from the
     * LoginCmd.
     */
    public static class AccountCreationFailed {
        private final String error;

        public AccountCreationFailed(String error) {
            this.error = error;
        }

        public String getError() {
            return error;
        }
    }
}
