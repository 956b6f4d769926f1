/*
 * Reports that a scan was shared on Twitter, Facebook or both, then passes the score from the
 * returned Game to EZPlayer's session player. If scanShare throws, the session is not updated and
 * the exception reaches the executor.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.Game;
import com.pelsanex.qelmc.network.EZPlayer;

import de.greenrobot.event.util.AsyncExecutor;

public class RegisterScanShareTask implements AsyncExecutor.RunnableEx {

    private final String scanId;
    private final boolean onTwitter;
    private final boolean onFacebook;

    public RegisterScanShareTask(String scanId, boolean onTwitter, boolean onFacebook) {
        this.scanId = scanId;
        this.onTwitter = onTwitter;
        this.onFacebook = onFacebook;
    }

    @Override
    public void run() throws Exception {
        final Game game = EZAuthClient.sharedInstance().scanShare(scanId, onTwitter, onFacebook);
        EZPlayer.instance().updateSessionPlayer(game.getScore());
    }
}
