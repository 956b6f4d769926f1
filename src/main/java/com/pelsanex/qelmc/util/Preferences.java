/*
 * A typed wrapper over the app's default SharedPreferences. Instance methods cover game flags, the
 * selected shop and concept, the auth session, push registration and blue-ticket state. Static
 * methods take a SharedPreferences directly for cached JSON, the shop-sync time and the next draw.
 * Shop and concept getters resolve stored ids through a short-lived Cupboard database. Blue
 * tickets and their history are stored as JSON strings through Jackson. Every write goes through
 * apply.
 */
package com.pelsanex.qelmc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelsanex.blueticket.activities.BlueTicketGameListActivity;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.pelsanex.qelmc.dialogs.BlueTicketDialog;
import com.pelsanex.qelmc.model.BlueTicket;
import com.pelsanex.qelmc.model.Concept;
import com.pelsanex.qelmc.model.Shop;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.qbusict.cupboard.CupboardFactory;

public class Preferences {

    /**
     * Builds a new wrapper on each call. All instances read and write the same default preferences
     * file.
     */
    public static Preferences from(Context context) {
        return new Preferences(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    private final Context context;
    private final SharedPreferences prefs;

    private Preferences(Context context, SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    public void setGameV2Enabled(boolean gameEnabled) {
        prefs.edit().putBoolean("game_enabled", gameEnabled).apply();
    }

    public boolean isGameV2Enabled() {
        return prefs.getBoolean("game_enabled", false);
    }

    public void setGameV4Enabled(boolean gameEnabled) {
        prefs.edit().putBoolean("gamev4_enabled", gameEnabled).apply();
    }

    public boolean isGameV4Enabled() {
        return prefs.getBoolean("gamev4_enabled", false);
    }

    /**
     * True when either game version flag is set.
     */
    public boolean isGameEnabled() {
        return isGameV2Enabled() || isGameV4Enabled();
    }

    public void setUserScanned(boolean hasUserScanned) {
        prefs.edit().putBoolean("has_user_scanned", hasUserScanned).apply();
    }

    public boolean hasUserScanned() {
        return prefs.getBoolean("has_user_scanned", false);
    }

    public void setSurveyCount(int count) {
        prefs.edit().putInt("survey_count", count).apply();
    }

    public int getSurveyCount() {
        return prefs.getInt("survey_count", 0);
    }

    public Long getSelectedShopId() {
        // -1 marks "no selection" and is returned as null, so -1 itself cannot be stored as a
        // selected id.
        long defaultShopId = prefs.getLong("selected_shop_101_id", -1L);
        return defaultShopId == -1 ? null : defaultShopId;
    }

    public String getSelectedShopActivity() {
        // Falls back to "101" when no activity has been saved.
        return prefs.getString("selected_shop_101_activity", "101");
    }

    /**
     * Returns null when no shop is selected. Otherwise it opens the database, loads the Shop by
     * id, and closes the database before returning.
     */
    public Shop getSelectedShop() {
        Long defaultShopId = getSelectedShopId();
        if (defaultShopId == null) return null;
        SQLiteDatabase db = CupboardDbHelper.from(context);
        Shop shop = CupboardFactory.cupboard().withDatabase(db).get(Shop.class, defaultShopId.longValue());
        db.close();
        return shop;
    }

    public void setSelectedShopLsaId(String lsaId) {
        prefs.edit().putString("selected_shop_lsaid", lsaId).apply();
    }

    public String getSelectedShopLsaId() {
        return prefs.getString("selected_shop_lsaid", null);
    }

    /**
     * The key is built from dataName, so every data set keeps its own selection. For example,
     * "news" is stored under "selected_concept_news_lsaid".
     */
    public void setSelectedConceptLsaId(String dataName, String lsaId) {
        prefs.edit().putString("selected_concept_" + dataName + "_lsaid", lsaId).apply();
    }

    public String getSelectedConceptLsaId(String dataName) {
        return prefs.getString("selected_concept_" + dataName + "_lsaid", null);
    }

    public Concept getSelectedConcept(String dataName) {
        // Reads the same key as getSelectedConceptLsaId and loads the Concept whose lsaId column
        // equals it.
        String selectedConceptLsaId = prefs.getString("selected_concept_" + dataName + "_lsaid", null);
        if (selectedConceptLsaId == null) return null;
        SQLiteDatabase db = CupboardDbHelper.from(context);
        Concept concept = CupboardFactory.cupboard().withDatabase(db).query(Concept.class).withSelection("lsaId = ?", selectedConceptLsaId).get();
        db.close();
        return concept;
    }

    public void setSelectedShop(long shopId, String shopActivity) {
        // Id and activity are written in one edit, so they change together.
        prefs.edit().putLong("selected_shop_101_id", shopId).putString("selected_shop_101_activity", shopActivity).apply();
    }

    public Long getHistoryListId() {
        long historyListId = prefs.getLong("history_list_id", -1L);
        return historyListId == -1 ? null : historyListId;
    }

    /**
     * A null argument removes its key instead of storing a value. Both keys are applied in one
     * edit.
     */
    public void setAuthSession(String playerId, String token) {
        SharedPreferences.Editor editor = prefs.edit();
        if (playerId == null) editor.remove("auth_session_playerid");
        else editor.putString("auth_session_playerid", playerId);
        if (token == null) editor.remove("auth_session_authtoken");
        else editor.putString("auth_session_authtoken", token);
        editor.apply();
    }

    public String getAuthSessionPlayerId() {
        return prefs.getString("auth_session_playerid", null);
    }

    public String getAuthSessionToken() {
        return prefs.getString("auth_session_authtoken", null);
    }

    public void setHistoryListId(long listId) {
        prefs.edit().putLong("history_list_id", listId).apply();
    }

    public boolean shouldRunShopSync() {
        // -1 means no sync has been recorded yet, so a sync is always due.
        long lastSyncMillis = prefs.getLong("last_shops_sync_v2", -1);
        if (lastSyncMillis == -1L) return true;
        // Due once 24 hours have passed. A sync at time T sets the next one at T + 86,400,000 ms.
        Date expectedNextSync = new Date(lastSyncMillis + 1000L * 60 * 60 * 24);
        return new Date().after(expectedNextSync);
    }

    /**
     * Writes the timestamp that shouldRunShopSync reads.
     */
    public static void setLastShopsSyncDate(Date now, SharedPreferences prefs) {
        prefs.edit().putLong("last_shops_sync_v2", now.getTime()).apply();
    }

    public static String retrieveLastRawHomescreenWidgetData(SharedPreferences prefs) {
        return prefs.getString("homescreen_widgets_json", null);
    }

    public static void storeLastRawHomescreenWidgetData(String json, SharedPreferences prefs) {
        prefs.edit().putString("homescreen_widgets_json", json).apply();
    }

    public static String retrieveRawLegalNotesData(SharedPreferences prefs) {
        return prefs.getString("legal_notes_json", null);
    }

    public static void storeRawLegalNotes(String json, SharedPreferences prefs) {
        prefs.edit().putString("legal_notes_json", json).apply();
    }

    public String getGcmRegistrationId() {
        return prefs.getString("gcm_registration_id", null);
    }

    public int getGcmRegistrationVersion() {
        // -1 means no registration is stored.
        return prefs.getInt("gcm_registration_version", -1);
    }

    /**
     * Id and version are saved in one edit so they stay paired. cleanGcmRegistration removes both.
     */
    public void saveGcmRegistration(String regid, int appVersion) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gcm_registration_id", regid);
        editor.putInt("gcm_registration_version", appVersion);
        editor.apply();
    }

    public void cleanGcmRegistration() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("gcm_registration_id");
        editor.remove("gcm_registration_version");
        editor.apply();
    }

    /**
     * If serialization fails, the error is logged and the stored ticket stays as it was, but the
     * argument is still returned.
     */
    public BlueTicket saveCurrentBlueTicket(BlueTicket blueTicket) {
        ObjectMapper jsonSerializer = new ObjectMapper();
        jsonSerializer.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            String json = jsonSerializer.writeValueAsString(blueTicket);
            prefs.edit().putString("current_blue_ticket", json).apply();
        } catch (IOException e) {
            Log.e(Preferences.class.getSimpleName(), e.getMessage(), e);
        }
        return blueTicket;
    }

    public boolean hasCurrentBlueTicket() {
        // True if a stored current ticket has totalTime above 0, or if any history exists.
        // Short-circuiting means getCurrentBlueTicket is called only when the key exists, so this
        // check never creates a ticket.
        return (prefs.contains("current_blue_ticket") && getCurrentBlueTicket().totalTime() > 0) || prefs.contains("blue_ticket_history");
    }

    public BlueTicket getCurrentBlueTicket() {
        final String currentBlueTicketJson = prefs.getString("current_blue_ticket", null);
        // When nothing is stored, a fresh BlueTicket is persisted and returned, so callers never
        // get null.
        if (currentBlueTicketJson == null) return saveCurrentBlueTicket(new BlueTicket());
        ObjectMapper jsonSerializer = new ObjectMapper();
        jsonSerializer.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            // Unknown JSON fields are ignored. Unreadable JSON is logged and replaced with a fresh
            // persisted ticket.
            return jsonSerializer.readValue(currentBlueTicketJson, new TypeReference<BlueTicket>() {
            });
        } catch (IOException e) {
            Log.e(Preferences.class.getSimpleName(), e.getMessage(), e);
            return saveCurrentBlueTicket(new BlueTicket());
        }
    }

    public void addBlueTicketToHistory(BlueTicket blueTicket) {
        // Tickets that are not registered never go into history.
        if (!blueTicket.isRegistered()) return;
        List<BlueTicket> history = getTicketsHistory();
        // Newest first: the ticket is placed at index 0, and the whole list is then serialized
        // again.
        history.add(0, blueTicket);
        ObjectMapper jsonSerializer = new ObjectMapper();
        jsonSerializer.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            String historyJson = jsonSerializer.writeValueAsString(history);
            prefs.edit().putString("blue_ticket_history", historyJson).apply();
        } catch (IOException e) {
            Log.e(Preferences.class.getSimpleName(), e.getMessage(), e);
        }
    }

    public List<BlueTicket> getTicketsHistory() {
        final String jsonHistoryBlueTicket = prefs.getString("blue_ticket_history", null);
        // Returns an empty list, never null, when there is no history or it cannot be read.
        if (jsonHistoryBlueTicket == null) return new ArrayList<>();
        ObjectMapper jsonSerializer = new ObjectMapper();
        jsonSerializer.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            return jsonSerializer.readValue(jsonHistoryBlueTicket, new TypeReference<List<BlueTicket>>() {
            });
        } catch (IOException e) {
            Log.e(Preferences.class.getSimpleName(), e.getMessage(), e);
            return new ArrayList<>();
        }
    }

    public void logout() {
        // Clears only blue-ticket data. The auth session, the shop selection and the push
        // registration stay.
        prefs.edit().remove("current_blue_ticket").remove("eans_scanned").remove("blue_ticket_history").apply();
    }

    /**
     * Counts distinct scanned EANs toward an extra life. Nothing happens at max lives, and a
     * repeated EAN only shows a dialog. The fifth distinct EAN awards a life and clears the set.
     * For example, with 4 stored, a new one makes 5, lives increase, and the count starts again
     * from 0 without that EAN being kept.
     */
    public void addScanForLife(Activity activity, String ean) {
        final BlueTicket blueTicket = getCurrentBlueTicket();
        if (blueTicket.hasMaxLives()) return;
        // Copy: the set returned by SharedPreferences must not be modified in place
        Set<String> eansScanned = new HashSet<>(prefs.getStringSet("eans_scanned", new HashSet<String>()));
        if (eansScanned.contains(ean)) {
            BlueTicketDialog.createAndShowDialog(activity,
                    R.string.blue_ticket_product_already_scanned_title,
                    R.string.blue_ticket_product_already_scanned_message,
                    R.string.app_close, null);
        } else {
            eansScanned.add(ean);
            if (eansScanned.size() >= 5) {
                if (!blueTicket.hasMaxLives()) {
                    blueTicket.increaseLives(activity);
                    // The set is removed, not saved with the fifth EAN, so the next round starts
                    // empty.
                    prefs.edit().remove("eans_scanned").apply();
                    BlueTicketDialog.createAndShowDialog(activity,
                            R.string.blue_ticket_new_life_won_title,
                            R.string.blue_ticket_new_life_won_message,
                            R.string.blue_ticket_i_play,
                            R.string.blue_ticket_i_want_other_life,
                            new BlueTicketDialog.DialogListener() {
                                @Override
                                public void onConfirmation() {
                                    // Finishes the current screen before opening the game list.
                                    activity.finish();
                                    activity.startActivity(new Intent(activity, BlueTicketGameListActivity.class));
                                }

                                @Override
                                public void onCancellation() {
                                }
                            });
                }
            } else prefs.edit().putStringSet("eans_scanned", eansScanned).apply();
        }
    }

    public int getScanForLife() {
        // Stays between 0 and 4 as written by addScanForLife, because the set is cleared on
        // reaching 5.
        return prefs.getStringSet("eans_scanned", new HashSet<String>()).size();
    }

    /**
     * Title and date are applied in two separate edits, not as one change.
     */
    public static void storeNextDraw(String title, String date, SharedPreferences prefs) {
        prefs.edit().putString("next_draw_title", title).apply();
        prefs.edit().putString("next_draw_date", date).apply();
    }

    public static String retrieveNextDrawDate(SharedPreferences prefs) {
        // Returns an empty string when no draw is stored. retrieveNextDrawTitle does the same.
        return prefs.getString("next_draw_date", "");
    }

    public static String retrieveNextDrawTitle(SharedPreferences prefs) {
        return prefs.getString("next_draw_title", "");
    }
}
