package com.pelsanex.qelmc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.qelmc.TestServer;
import com.pelsanex.qelmc.model.BlueTicket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** The rules the jobs rest on: daily shop sync, lives won by scanning, a ticket's lives and completion. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void shopsSyncOncePerDay() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Preferences prefs = Preferences.from(activity);
        assertTrue(prefs.shouldRunShopSync());
        Preferences.setLastShopsSyncDate(new Date(), PreferenceManager.getDefaultSharedPreferences(activity));
        assertFalse(prefs.shouldRunShopSync());
        Preferences.setLastShopsSyncDate(new Date(System.currentTimeMillis() - 25 * 3600 * 1000L), PreferenceManager.getDefaultSharedPreferences(activity));
        assertTrue(prefs.shouldRunShopSync());
    }

    @Test
    public void fiveNewScansGiveALifeBack() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Preferences prefs = Preferences.from(activity);
        BlueTicket ticket = prefs.getCurrentBlueTicket();
        ticket.decreaseLives(activity);
        assertEquals(2, prefs.getCurrentBlueTicket().getLives());

        for (int i = 1; i <= 4; i++) prefs.addScanForLife(activity, "376012340000" + i);
        prefs.addScanForLife(activity, "3760123400001");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a repeated EAN does not count", 4, prefs.getScanForLife());
        assertEquals(2, prefs.getCurrentBlueTicket().getLives());

        prefs.addScanForLife(activity, "3760123400009");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, prefs.getCurrentBlueTicket().getLives());
        assertEquals(0, prefs.getScanForLife());

        prefs.addScanForLife(activity, "3760123400010");
        assertEquals("no scan counts at full lives", 0, prefs.getScanForLife());
    }

    @Test
    public void ticketLivesStayBetweenNoneAndThreeAndAllFourGamesRegisterIt() throws Exception {
        TestServer.get();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Preferences prefs = Preferences.from(activity);
        BlueTicket ticket = prefs.getCurrentBlueTicket();
        ticket.increaseLives(activity);
        assertEquals(3, ticket.getLives());
        for (int i = 0; i < 4; i++) ticket.decreaseLives(activity);
        assertFalse(prefs.getCurrentBlueTicket().hasLive());
        assertEquals(0, prefs.getCurrentBlueTicket().getLives());

        EZAuthClient.sharedInstance().setup("udid-test", "ANDROID", "15", "4.6.7", "Robolectric", "test", "QELMC");
        ticket.setCaddieGameTime(activity, 30_000);
        ticket.setCuistoGameTime(activity, 40_000);
        ticket.setRegionsGameTime(activity, 50_000);
        assertFalse(ticket.isCompleted());
        ticket.setLaTaupeGameTime(activity, 60_000);
        assertTrue(ticket.isCompleted());
        assertEquals("03:00", ticket.totalTimeDisplay());
        for (int i = 0; i < 100 && !prefs.getCurrentBlueTicket().isRegistered(); i++) Thread.sleep(50);
        assertNotNull("registered with the next draw's date", prefs.getCurrentBlueTicket().drawDate);
    }
}
