/*
 * Logs a player in by Facebook id for the chosen shop and branches on the HTTP status carried by
 * the response. A 401 posts a FacebookPlayerDoesNotExist event so listeners can start a signup;
 * any other code hands the LoginCmd to EZPlayer.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.LoginCmd;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.util.Preferences;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

public class LoginWithFacebookTask implements AsyncExecutor.RunnableEx {

    private final Preferences preferences;
    private final String facebookId;
    private final long selectedShopId;

    public LoginWithFacebookTask(Preferences preferences, String facebookId, Long selectedShopId) {
        this.preferences = preferences;
        this.facebookId = facebookId;
        // The Long parameter is unboxed into a long here, so passing null throws
        // NullPointerException during construction.
        this.selectedShopId = selectedShopId;
    }

    @Override
    public void run() throws Exception {
        final LoginCmd loginCmd = EZAuthClient.sharedInstance().loginWithFacebook(facebookId, Long.toString(selectedShopId));

        if (loginCmd.getHttpCode() == 401)
        {
            //player does not exists. Need signup
            EventBus.getDefault().post(new FacebookPlayerDoesNotExist());
        }
        else {
            EZPlayer.instance().loginSessionPlayer(loginCmd, preferences);
        }
    }

    /**
     * Marker event with no fields; subscribers react to its type alone.
     */
    public static class FacebookPlayerDoesNotExist {
    }
}
