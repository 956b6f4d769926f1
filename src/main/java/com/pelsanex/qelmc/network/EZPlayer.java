package com.pelsanex.qelmc.network;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.LoginCmd;
import com.pelsanex.ezauth.json.Player;
import com.pelsanex.ezauth.json.Score;
import com.pelsanex.qelmc.util.Preferences;

import de.greenrobot.event.EventBus;

/**
 * The player's session: the logged-in player in memory, kept across starts through the stored
 * auth session. Changes are posted on the EventBus.
 */
public class EZPlayer {

    /** Posted when a login gave no player. */
    public static class LoginFailed {
    }

    /** Posted when the player logged out. */
    public static class LoggedOut {
    }

    private static EZPlayer instance;

    private Player player;

    public static synchronized EZPlayer instance() {
        if (instance == null) instance = new EZPlayer();
        return instance;
    }

    public boolean isLoggedIn() {
        return player != null;
    }

    public Player getPlayerFromMemory() {
        return player;
    }

    /** The player in memory, else the one of the stored session, checked with the server. */
    public Player getSessionPlayer(Preferences preferences) {
        if (player == null && preferences.getAuthSessionToken() != null) {
            LoginCmd cmd = EZAuthClient.sharedInstance().restoreSession(preferences.getAuthSessionPlayerId(), preferences.getAuthSessionToken());
            if (cmd != null && cmd.getPlayer() != null) player = cmd.getPlayer();
        }
        return player;
    }

    public void loginSessionPlayer(LoginCmd loginCmd, Preferences preferences) {
        if (loginCmd == null || loginCmd.getPlayer() == null) {
            EventBus.getDefault().post(new LoginFailed());
            return;
        }
        player = loginCmd.getPlayer();
        preferences.setAuthSession(loginCmd.getPlayerId(), loginCmd.getAuthToken());
        EventBus.getDefault().post(loginCmd);
        EventBus.getDefault().post(player);
    }

    public void logoutSessionPlayer(Preferences preferences) {
        EZAuthClient.sharedInstance().logout();
        player = null;
        preferences.setAuthSession(null, null);
        preferences.logout();
        EventBus.getDefault().post(new LoggedOut());
    }

    public void updateSessionPlayer(Player newPlayer) {
        if (newPlayer == null) return;
        player = newPlayer;
        EventBus.getDefault().post(player);
    }

    /** Copies a game score into the player in memory. */
    public void updateSessionPlayer(Score score) {
        if (score == null || player == null) return;
        player.setScansCount(score.getScansCount());
        player.setScansCountSup(score.getScansCountSup());
        player.setScansCountEq(score.getScansCountEq());
        player.setScansCountInf(score.getScansCountInf());
        player.setCumulatedPoints(score.getCumulatedPoints());
        player.setCurrentPoints(score.getCurrentPoints());
        player.setTicketsBet(score.getTicketsBet());
        player.setRegRank(score.getRegRank());
        player.setNatRank(score.getNatRank());
        player.setAvailableTickets(score.getAvailableTickets());
        EventBus.getDefault().post(player);
    }
}
