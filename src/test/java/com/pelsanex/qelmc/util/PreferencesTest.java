/*
 * Uses a bare FragmentActivity as context to check two Preferences rules. Shop sync is due with no
 * stored date, not due right after storing now, and due again when the stored date is 25 hours
 * old. A blue ticket reads 3 lives after one increaseLives, and four decreaseLives later has none.
 */
package com.pelsanex.qelmc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import com.pelsanex.qelmc.model.BlueTicket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** The rules the jobs rest on: daily shop sync, a ticket's lives. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void shopsSyncOncePerDay() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Preferences prefs = Preferences.from(activity);
        assertTrue(prefs.shouldRunShopSync());
        Preferences.setLastShopsSyncDate(new Date(), PreferenceManager.getDefaultSharedPreferences(activity));
        assertFalse(prefs.shouldRunShopSync());
        // 25 hours back, just past a one-day window.
        Preferences.setLastShopsSyncDate(new Date(System.currentTimeMillis() - 25 * 3600 * 1000L), PreferenceManager.getDefaultSharedPreferences(activity));
        assertTrue(prefs.shouldRunShopSync());
    }

    @Test
    public void ticketLivesStayBetweenNoneAndThree() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Preferences prefs = Preferences.from(activity);
        BlueTicket ticket = prefs.getCurrentBlueTicket();
        ticket.increaseLives(activity);
        assertEquals(3, ticket.getLives());
        // One decrease more than the three lives, to check the count stops at 0 instead of going
        // below it.
        for (int i = 0; i < 4; i++) ticket.decreaseLives(activity);
        // Read again from prefs instead of through ticket, so the checks see what Preferences now
        // returns.
        assertFalse(prefs.getCurrentBlueTicket().hasLive());
        assertEquals(0, prefs.getCurrentBlueTicket().getLives());
    }
}
