/*
 * Drives MainActivity, SurveyAskActivity, SurveyWrapperActivity and StartActivity under
 * Robolectric and checks which screen each one starts and what survey count it leaves in
 * Preferences. setUp stores the shop list first, and each test then picks a shop and seeds the
 * count. startMain runs the main looper past the prompt delay, and await polls for work done off
 * the main thread. The counts the tests expect are these: a plain start moves 3 to 4, 2 to 3 and 0
 * to 1. A start carrying a start_fragment extra leaves 3 as it is. Opening the survey sets -2, and
 * StartActivity sets -1 or 0 depending on the shop chosen.
 */
package com.pelsanex.qelmc.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.TestServer;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.StartActivity;
import com.pelsanex.qelmc.activities.SurveyAskActivity;
import com.pelsanex.qelmc.activities.SurveyWrapperActivity;
import com.pelsanex.qelmc.tasks.GetShopsListTask;
import com.pelsanex.qelmc.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Every third start MainActivity offers the survey, unless the server disabled it. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    private android.app.Application app;
    private Preferences prefs;

    @Before
    public void setUp() throws Exception {
        // GetShopsListTask is run in place, after TestServer.get(), so the shop list is stored
        // before any test selects a shop.
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        new GetShopsListTask(app).run();
        prefs = Preferences.from(app);
    }

    /**
     * Shop 12 and shop 56 lead StartActivity to different counts (0 and -1) in
     * startActivityFollowsTheServerSwitch.
     */
    private void selectShop(long id) {
        prefs.setSelectedShop(id, "101");
        prefs.setSelectedShopLsaId(String.valueOf(id));
    }

    /**
     * Polls up to 200 times with a 50 ms sleep each time, about 10 s in all. Each pass idles the
     * main looper so posted results are handled, and the sleep gives other threads real time to
     * work.
     */
    private static void await(BooleanSupplier c) {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // A last idle and check, so a condition that turns true during the final sleep still
        // passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("not reached in 10 s", c.getAsBoolean());
    }

    /** Starts MainActivity with the stored count, waits out the prompt delay; returns what it opened. */
    private Intent startMain(int count, Intent intent) {
        // The count is written before the activity is built, so MainActivity reads the seeded
        // value during setup.
        prefs.setSurveyCount(count);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Advances the paused main looper's clock by 3.1 s at once, which runs any delayed prompt
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // Null when nothing was started; otherStartsAndDeepLinksDoNotOfferIt relies on that.
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        c.pause().stop().destroy();
        return next;
    }

    @Test
    public void thirdStartOffersTheSurvey() {
        selectShop(12);
        Intent ask = startMain(3, new Intent(app, MainActivity.class));
        assertEquals(SurveyAskActivity.class.getName(), ask.getComponent().getClassName());
        // The start that offered the survey still raises the stored count, from 3 to 4.
        assertEquals(4, prefs.getSurveyCount());

        ActivityController<SurveyAskActivity> a = Robolectric.buildActivity(SurveyAskActivity.class, ask).setup();
        a.get().findViewById(R.id.start_button).performClick();
        assertTrue(a.get().isFinishing());
        Intent survey = shadowOf(a.get()).getNextStartedActivity();
        a.pause().stop().destroy();
        ActivityController<SurveyWrapperActivity> w = Robolectric.buildActivity(SurveyWrapperActivity.class, survey).setup();
        String url = shadowOf((WebView) w.get().findViewById(R.id.survey_webview)).getLastLoadedUrl();
        // The wrapper opened from the start button must load a URL ending in this exact field
        // string.
        assertTrue(url, url.endsWith("f=;88,2;99,2,"));
        // Opening the survey sets the count to -2.
        assertEquals(-2, prefs.getSurveyCount());
        w.pause().stop().destroy();

        // Built without an intent; the close button finishes the screen and starts nothing.
        ActivityController<SurveyAskActivity> later = Robolectric.buildActivity(SurveyAskActivity.class).setup();
        later.get().findViewById(R.id.close_button).performClick();
        assertTrue(later.get().isFinishing());
        assertNull(shadowOf(later.get()).getNextStartedActivity());
        later.pause().stop().destroy();
    }

    @Test
    public void theSurveyIsToldOfAScanShown() throws Exception {
        ScanTest.appStart();
        List<ActivityController<?>> started = new ArrayList<>();
        ScanTest.showResult(started, ScanTest.scanIntent(ScanTest.SPAGHETTI));
        started.get(0).pause().stop().destroy();
        // After a scan result was shown, a survey opened with no intent loads a URL ending
        // ";99,1," rather than the ";99,2," seen after the start button.
        ActivityController<SurveyWrapperActivity> w = Robolectric.buildActivity(SurveyWrapperActivity.class).setup();
        String url = shadowOf((WebView) w.get().findViewById(R.id.survey_webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith(";99,1,"));
        w.pause().stop().destroy();
    }

    @Test
    public void otherStartsAndDeepLinksDoNotOfferIt() {
        selectShop(12);
        // From 2 the count becomes 3 with no prompt, and from 0 it becomes 1.
        assertNull(startMain(2, new Intent(app, MainActivity.class)));
        assertEquals(3, prefs.getSurveyCount());
        assertNull(startMain(0, new Intent(app, MainActivity.class)));
        assertEquals(1, prefs.getSurveyCount());
        // -1 offers nothing; the count it leaves is not checked.
        assertNull(startMain(-1, new Intent(app, MainActivity.class)));
        // A start that opens another screen skips the counter.
        assertNull(startMain(3, new Intent(app, MainActivity.class).putExtra("start_fragment", "apps")));
        // The deep-link start left the seeded 3 unchanged.
        assertEquals(3, prefs.getSurveyCount());
    }

    @Test
    public void startActivityFollowsTheServerSwitch() {
        selectShop(56);
        prefs.setSurveyCount(3);
        ActivityController<StartActivity> s = Robolectric.buildActivity(StartActivity.class).setup();
        // StartActivity's update does not land within a fixed idle, so the test polls for it. Shop
        // 56 sets -1 from 3.
        await(() -> prefs.getSurveyCount() == -1);
        s.pause().stop().destroy();

        selectShop(12);
        prefs.setSurveyCount(-2);
        s = Robolectric.buildActivity(StartActivity.class).setup();
        // Shop 12 sets 0 from -2.
        await(() -> prefs.getSurveyCount() == 0);
        s.pause().stop().destroy();
    }
}
