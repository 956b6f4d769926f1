/*
 * Saves edited player details on the server, then tracks the update, refreshes the session player
 * from the returned LoginCmd and posts that LoginCmd on the default EventBus, in that order. The
 * shop id goes as its decimal string.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.LoginCmd;
import com.pelsanex.qelmc.network.EZPlayer;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

public class UpdatePlayerTask implements AsyncExecutor.RunnableEx {

    private final String email;
    private final String firstname;
    private final String lastname;
    private final String password;
    private final String nickname;
    private final String gender;
    private final String cardcode;
    private final long selectedShopId;

    public UpdatePlayerTask(String email, String firstname, String lastname, String password, String nickname, String gender, String cardcode, long selectedShopId) {
        this.email = email;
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
        final LoginCmd loginCmd = EZAuthClient.sharedInstance().playerUpdate(email, firstname, lastname, password, nickname, gender, cardcode, Long.toString(selectedShopId));

        /**
         * Track player updates
         */
        new RegisterTrackingTask("/account/updated").run();

        /**
         * update session player
         */
        EZPlayer.instance().updateSessionPlayer(loginCmd.getPlayer());

        EventBus.getDefault().post(loginCmd);
    }
}
