/*
 * Checks that the social-networks drawer item is visible and opens the fan page as an external
 * VIEW intent, with home left in the content frame. Setup starts the test server, loads the shop
 * list and selects shop 12 before MainActivity is built on the apps fragment.
 */
package com.pelsanex.qelmc.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.TestServer;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.fragments.HomeFragment;
import com.pelsanex.qelmc.tasks.GetShopsListTask;
import com.pelsanex.qelmc.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The drawer item opens the fan page in a browser (the fan deep link: DeepLinkTest). */
@RunWith(RobolectricTestRunner.class)
public class FanPageTest {
    /**
     * The exact address the VIEW intent must carry.
     */
    private static final String FAN_PAGE = "https://fr-fr.facebook.com/ExampleShop";
    private android.app.Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        // Runs the shop list task synchronously before a shop is selected.
        new GetShopsListTask(app).run();
        Preferences.from(app).setSelectedShop(12, "101");
        Preferences.from(app).setSelectedShopLsaId("12");
    }

    /**
     * The intent must be a plain VIEW of the fan page address.
     */
    private static void assertFanPage(Intent browser) {
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(FAN_PAGE, browser.getDataString());
    }

    @Test
    public void drawerItemOpensTheFanPageOverHome() {
        // Started on the apps fragment, so finding home afterwards shows the item switched the
        // content back.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("start_fragment", "apps")).setup();
        NavigationView nav = c.get().findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_item_social_networks).isVisible());
        c.get().onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_item_social_networks));
        shadowOf(Looper.getMainLooper()).idle();
        assertFanPage(shadowOf(c.get()).getNextStartedActivity());
        assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
        // Torn down here, since this test keeps no list of started activities.
        c.pause().stop().destroy();
    }
}
