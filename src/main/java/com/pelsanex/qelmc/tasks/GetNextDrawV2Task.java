/*
 * Gets the draws list from the EZAuth client, picks the earliest-dated draw, and stores its label
 * and formatted date in SharedPreferences, then posts GetNextDrawDone. Any exception is logged and
 * swallowed, and in that case no done event is posted.
 */
package com.pelsanex.qelmc.tasks;

import android.content.SharedPreferences;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.DrawsCmd;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.util.QLog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class GetNextDrawV2Task implements AsyncExecutor.RunnableEx
{
    private final SharedPreferences sharedPreferences;

    // Constructor
    public GetNextDrawV2Task(SharedPreferences pref)
    {
        sharedPreferences = pref;
    }



    @Override
    public void run() throws Exception
    {
        try {
            DrawsCmd drawsCmd = EZAuthClient.sharedInstance().getDrawsList();

            // A missing response is treated as an empty list: nothing is stored, but the done
            // event is still posted.
            if (drawsCmd == null || drawsCmd.getDraws() == null) {
                drawsCmd = new DrawsCmd();
                drawsCmd.setDraws(new ArrayList<>());
            }

            // Sorting by ascending date puts the next draw at index 0.
            Collections.sort(drawsCmd.getDraws(), (e1, e2) -> e1.getDate().compareTo(e2.getDate()));

            if (drawsCmd.getDraws().size() > 0) {
                // Day, full month name in the device locale, and four-digit year.
                final DateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

                if (drawsCmd.getDraws().get(0).getDate() != null)
                    Preferences.storeNextDraw(drawsCmd.getDraws().get(0).getLabel(), dateFormat.format(drawsCmd.getDraws().get(0).getDate()), sharedPreferences);
            }
        } catch (Exception ex) {
            QLog.w(this, "Load of GetNextDrawDateTask failed: " + ex.toString());
            // Returning here skips the done event, so listeners only hear of successful loads.
            return;
        }

        EventBus.getDefault().post(new GetNextDrawDone());
    }

    /**
     * Marker event with no data; the draw itself is read back from the preferences.
     */
    public static class GetNextDrawDone {
    }
}
