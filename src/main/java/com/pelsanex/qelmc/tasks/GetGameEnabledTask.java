/*
 * Asks EZAuthClient whether the game is enabled for an app code and shop, and posts the answer
 * wrapped in a GetGameEnabledResult. The wrapper gives subscribers their own event type, and the
 * GameEnabled value is passed on unchanged.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.GameEnabled;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

public class GetGameEnabledTask implements AsyncExecutor.RunnableEx {

    private final String appCode;
    private final String shopId;

    public GetGameEnabledTask(String appCode, String shopId) {
        this.appCode = appCode;
        this.shopId = shopId;
    }

    @Override
    public void run() throws Exception {
        GameEnabled gameEnabled = EZAuthClient.sharedInstance().enabled(appCode, shopId);
        EventBus.getDefault().post(new GetGameEnabledResult(gameEnabled));
    }

    /**
     * Inner, non-static class, so each result keeps a reference to the task that created it.
     */
    public class GetGameEnabledResult {
        private final GameEnabled gameEnabled;

        public GetGameEnabledResult(GameEnabled gameEnabled) {
            this.gameEnabled = gameEnabled;
        }

        public GameEnabled getGameEnabled() {
            return gameEnabled;
        }
    }
}
