/*
 * Tests the start screen, with StartSupport granting location and tearDown destroying started
 * activities. The first-start test walks from the begin button to the shop picker and then to
 * main. The returning-user tests seed a synced shop list and a chosen shop through returningUser,
 * which resets the server after the sync, so the request checks see only the start's own requests.
 * The last test holds the server's lock while the screen starts and expects the no-connection
 * dialog.
 */
package com.pelsanex.qelmc.jobs;

import static com.pelsanex.qelmc.jobs.StartSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.SelectShopActivity;
import com.pelsanex.qelmc.activities.StartActivity;
import com.pelsanex.qelmc.fragments.HomeFragment;
import com.pelsanex.qelmc.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: first start, returning users, the no-connection dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * A new helper per test, holding the server and the started controllers.
     */
    private StartSupport app;

    @Before
    public void setUp() {
        app = new StartSupport();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void firstStartBeginPickShopThenHome() {
        StartActivity startActivity = app.start(StartActivity.class, null);
        // The begin button may not exist or be visible until the start's background steps end, so
        // both are awaited.
        await(() -> startActivity.findViewById(R.id.begin_button) != null
                && startActivity.findViewById(R.id.begin_button).getVisibility() == View.VISIBLE);

        // game v2 is on: the next draw was fetched before the shops
        assertFalse(Preferences.retrieveNextDrawDate(PreferenceManager.getDefaultSharedPreferences(startActivity)).isEmpty());
        startActivity.findViewById(R.id.begin_button).performClick();
        // The begin button leads to the shop picker.
        Intent pick = shadowOf(startActivity).getNextStartedActivity();
        assertEquals(SelectShopActivity.class.getName(), pick.getComponent().getClassName());

        SelectShopActivity select = app.start(SelectShopActivity.class, pick);
        // its location, as the scanner's camera, is granted at install (the code asks for neither)
        assertTrue(select.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M);
        ListView list = select.findViewById(R.id.shops_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Tapping the first row stores that shop in the preferences and starts main.
        shadowOf(list).performItemClick(0);
        Intent main = shadowOf(select).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNotNull(Preferences.from(select).getSelectedShop());

        MainActivity mainActivity = app.start(MainActivity.class, main);
        // Idles so main's first fragment is attached before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mainActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
    }

    @Test
    public void returningUserWithGameV2SeesTheTutorialWithoutAnotherShopSync() {
        // Shop 12 has game v2 on. The start must register the device and show the fragment tagged
        // game_tutorial.
        app.returningUser(12);
        StartActivity startActivity = app.start(StartActivity.class, null);
        await(() -> startActivity.getSupportFragmentManager().findFragmentByTag("game_tutorial") != null);
        assertTrue(Preferences.from(startActivity).isGameV2Enabled());
        assertTrue(app.server.requests().contains("POST /api/register"));
        // The shop list was synced in returningUser before the reset, so the start must not fetch
        // it again.
        assertFalse(app.server.requests().contains("GET /api/v3/getShopList/true"));
    }

    @Test
    public void returningUserWithoutGameV2GoesToMain() {
        app.returningUser(78); // the data's game v2 is off there
        StartActivity startActivity = app.start(StartActivity.class, null);
        // Without game v2, the start finishes after launching main.
        await(startActivity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(startActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedStartShowsTheNoConnectionDialog() {
        // a shop the data doesn't hold: the server refuses to register the device for it
        Preferences.from(RuntimeEnvironment.getApplication()).setSelectedShop(99, "101");
        StartActivity startActivity;
        // the stand-in answers under its own lock: holding it, the refusal comes once the screen is up
        synchronized (app.server) {
            startActivity = app.start(StartActivity.class, null);
        }
        // The dialog appears only once the refusal is processed after the lock is released.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(startActivity.getString(R.string.error_noconnectiontitle), dialog.getTitle().toString());
        assertEquals(startActivity.getString(R.string.error_noconnectiontext), dialog.getMessage().toString());
    }
}
