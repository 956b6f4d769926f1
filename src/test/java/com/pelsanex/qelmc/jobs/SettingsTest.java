/*
 * Tests the settings screen opened from main's drawer against the test server. setUp syncs shops,
 * selects shop 12, turns game v4 on, sets up the auth client and logs out any player. The push
 * switches are compared with the player's options read back through the auth client. Requests
 * ending in /player/update are counted to tell when the screen sends changes and when it only
 * displays them. openSettings stores the controller that tearDown destroys, so every test opens
 * the screen through it.
 */
package com.pelsanex.qelmc.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.PushOption;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.TestServer;
import com.pelsanex.qelmc.activities.HelpActivity;
import com.pelsanex.qelmc.activities.InfoConditionsActivity;
import com.pelsanex.qelmc.activities.InfoCreditsActivity;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.tasks.GetShopsListTask;
import com.pelsanex.qelmc.tasks.LoginWithEmailTask;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Push options from the server, switched and saved; credits, conditions, help, version. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private android.app.Application app;
    private StubServer server;
    /**
     * Set only by openSettings and destroyed in tearDown; each of the four tests opens the
     * settings at least once.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        app = RuntimeEnvironment.getApplication();
        new GetShopsListTask(app).run();
        Preferences prefs = Preferences.from(app);
        prefs.setSelectedShop(12, "101");
        prefs.setSelectedShopLsaId("12");
        prefs.setGameV4Enabled(true);
        EZAuthClient.sharedInstance().setup("a1b2c3d4", "ANDROID", "14", "4.6.7", "robo", "test", "QELMC");
        // Logs out a player left from an earlier test, so each test starts signed out.
        if (EZPlayer.instance().isLoggedIn()) EZPlayer.instance().logoutSessionPlayer(prefs);
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
    }

    /**
     * Runs up to 200 rounds of idle plus a 50 ms sleep, about 10 s. The final idle and check let a
     * condition met on the last round still pass.
     */
    private static void await(BooleanSupplier c) {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("not reached in 10 s", c.getAsBoolean());
    }

    /** Opens the settings from the drawer and returns their view. */
    private View openSettings() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        // Selects the drawer item directly instead of tapping it. The idle then runs the fragment
        // transaction before the content fragment is looked up.
        main.get().onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_item_settings));
        shadowOf(Looper.getMainLooper()).idle();
        return main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private long updates() {
        // Counts every logged request ending in /player/update. Tests compare counts taken before
        // and after an action.
        return server.requests().stream().filter(r -> r.endsWith("/player/update")).count();
    }

    /** The player's push options as the server holds them, e.g. "D1T0W1H0S1". */
    private static String serverOptions() {
        // Each option's id followed by 1 or 0 for enabled, in the server's order. For example, D
        // off then T on gives "D0T1".
        StringBuilder b = new StringBuilder();
        for (PushOption po : EZAuthClient.sharedInstance().getPlayerInfo().getPlayer().getPushOptions()) {
            b.append(po.getId()).append(po.getEna() ? 1 : 0);
        }
        return b.toString();
    }

    @Test
    public void pushOptionsComeFromTheServerAndAreSaved() throws Exception {
        // Signs in, then sets five push flags on the server. They read back as D0T1W1H1S1, so the
        // first argument maps to D.
        new LoginWithEmailTask(Preferences.from(app), "demo@example.com", "demo1234", 12).run();
        EZAuthClient.sharedInstance().pushSettingsUpdate(false, true, true, true, true);
        long updates = updates();
        View v = openSettings();
        SwitchCompat game = v.findViewById(R.id.push_game_switch);
        SwitchCompat prizes = v.findViewById(R.id.push_prizes_switch);
        SwitchCompat qlmc = v.findViewById(R.id.push_qlmc_switch);
        // After loading, the switches follow the server: game off, prizes and qlmc on.
        await(() -> prizes.isChecked() && qlmc.isChecked());
        assertFalse(game.isChecked());
        assertTrue(qlmc.isEnabled());
        // Showing the server's state sends nothing back.
        Thread.sleep(300);
        assertEquals(updates, updates());
        assertEquals("D0T1W1H1S1", serverOptions());

        qlmc.performClick();
        // Turning qlmc off clears T, H and S together: D0T1W1H1S1 becomes D0T0W1H0S0.
        await(() -> "D0T0W1H0S0".equals(serverOptions()));
    }

    @Test
    public void loggedOutSwitchesAreDisabledAndSendNothing() throws Exception {
        // Signed out, the qlmc switch is disabled.
        assertFalse(openSettings().findViewById(R.id.push_qlmc_switch).isEnabled());
        // Destroyed by hand because openSettings below replaces the controller that tearDown
        // destroys.
        main.pause().stop().destroy();

        // shown while signed in, then signed out: a switch changed now sends nothing
        new LoginWithEmailTask(Preferences.from(app), "demo@example.com", "demo1234", 12).run();
        EZAuthClient.sharedInstance().pushSettingsUpdate(false, true, true, true, true);
        SwitchCompat qlmc = openSettings().findViewById(R.id.push_qlmc_switch);
        await(qlmc::isChecked);
        EZPlayer.instance().logoutSessionPlayer(Preferences.from(app));
        long updates = updates();
        // The change comes after logout, so the update count must stay the same.
        qlmc.setChecked(false);
        Thread.sleep(300);
        assertEquals(updates, updates());
    }

    @Test
    public void infoPagesAndVersion() {
        View v = openSettings();
        // The title is the info_title string formatted with the version name and number the screen
        // is expected to show.
        assertEquals(app.getString(R.string.info_title, "4.6.7", 245109), ((TextView) v.findViewById(R.id.info_title_text)).getText().toString());
        // Row ids and target screens pair up by index; each click must start that row's screen.
        int[] rows = {R.id.info_and_credits_text, R.id.conditions_text, R.id.tutorial_text};
        Class<?>[] screens = {InfoCreditsActivity.class, InfoConditionsActivity.class, HelpActivity.class};
        for (int i = 0; i < rows.length; i++) {
            v.findViewById(rows[i]).performClick();
            Intent next = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            ActivityController<?> c = Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), next).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // Each screen gets its own check: Up on credits, the loaded page on conditions, and
            // four help pages.
            if (i == 0) {
                assertTrue(shadowOf(c.get()).clickMenuItem(android.R.id.home));  // Up leads to its parent
            } else if (i == 1) {
                assertEquals("http://localhost:8089/page/cgu", shadowOf((WebView) c.get().findViewById(R.id.conditions_webview)).getLastLoadedUrl());
            } else if (i == 2) {
                assertEquals(4, ((ViewPager) c.get().findViewById(R.id.pager)).getAdapter().getCount());
            }
            c.pause().stop().destroy();
        }
    }

    /**
     * Sets the server options, pauses main, then changes the options on the server while paused.
     * After resume the switches must show the new state, and applying it must send no update.
     */
    @Test
    public void aSecondResumeShowsTheServerStateAndSendsNothing() throws Exception {
        new LoginWithEmailTask(Preferences.from(app), "demo@example.com", "demo1234", 12).run();
        EZAuthClient.sharedInstance().pushSettingsUpdate(false, true, true, true, true);
        View v = openSettings();
        SwitchCompat game = v.findViewById(R.id.push_game_switch);
        SwitchCompat prizes = v.findViewById(R.id.push_prizes_switch);
        SwitchCompat qlmc = v.findViewById(R.id.push_qlmc_switch);
        await(() -> prizes.isChecked() && qlmc.isChecked() && !game.isChecked());
        Thread.sleep(300);
        main.pause();
        EZAuthClient.sharedInstance().pushSettingsUpdate(true, false, false, false, false);  // changed elsewhere
        long updates = updates();
        main.resume();
        // All three switches are awaited together, so a partial refresh does not pass.
        await(() -> game.isChecked() && !prizes.isChecked() && !qlmc.isChecked());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(updates, updates());
        assertEquals("D1T0W0H0S0", serverOptions());
    }
}
