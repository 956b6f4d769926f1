/*
 * Logs a player in with email and password for the chosen shop, then hands the returned LoginCmd
 * to EZPlayer together with the preferences. The shop id is sent as its decimal string, so 42
 * becomes "42". If the login call throws, loginSessionPlayer is never reached and the exception
 * propagates to the executor.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.LoginCmd;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.util.Preferences;

import de.greenrobot.event.util.AsyncExecutor;

public class LoginWithEmailTask implements AsyncExecutor.RunnableEx {

    private final Preferences preferences;
    private final String email;
    private final String password;
    private final long selectedShopId;

    public LoginWithEmailTask(Preferences preferences, String email, String password, long selectedShopId) {
        this.preferences = preferences;
        this.email = email;
        this.password = password;
        this.selectedShopId = selectedShopId;
    }

    @Override
    public void run() throws Exception {
        final LoginCmd loginCmd = EZAuthClient.sharedInstance().loginWithEmail(email, password, Long.toString(selectedShopId));
        EZPlayer.instance().loginSessionPlayer(loginCmd, preferences);
    }
}
