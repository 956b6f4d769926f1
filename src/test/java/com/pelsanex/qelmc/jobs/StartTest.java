package com.pelsanex.qelmc.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.TestServer;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.SelectShopActivity;
import com.pelsanex.qelmc.activities.StartActivity;
import com.pelsanex.qelmc.fragments.HomeFragment;
import com.pelsanex.qelmc.util.Preferences;

import com.pelsanex.qelmc.tasks.GetShopsListTask;
import com.pelsanex.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final List<ActivityController<?>> started = new ArrayList<>();
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        // a device installs the manifest's providers at start; Robolectric does not
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        // a device always has one; the registration needs it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.11);
        here.setLongitude(-1.68);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    private <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    @Test
    public void firstStartBeginPickShopThenHome() {
        StartActivity startActivity = start(StartActivity.class, null);
        await(() -> startActivity.findViewById(R.id.begin_button) != null
                && startActivity.findViewById(R.id.begin_button).getVisibility() == View.VISIBLE);

        // game v2 is on: the next draw was fetched before the shops
        assertFalse(Preferences.retrieveNextDrawDate(PreferenceManager.getDefaultSharedPreferences(startActivity)).isEmpty());
        startActivity.findViewById(R.id.begin_button).performClick();
        Intent pick = shadowOf(startActivity).getNextStartedActivity();
        assertEquals(SelectShopActivity.class.getName(), pick.getComponent().getClassName());

        SelectShopActivity select = start(SelectShopActivity.class, pick);
        ListView list = select.findViewById(R.id.shops_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        Intent main = shadowOf(select).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNotNull(Preferences.from(select).getSelectedShop());

        MainActivity mainActivity = start(MainActivity.class, main);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mainActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
    }

    /** A returning user: the shop list synced today and a shop chosen. */
    private void returningUser() {
        new GetShopsListTask(RuntimeEnvironment.getApplication()).run();
        Preferences.from(RuntimeEnvironment.getApplication()).setSelectedShop(12, "101");
        server.reset();
    }

    @Test
    public void returningUserWithGameV2SeesTheTutorialWithoutAnotherShopSync() {
        returningUser();
        StartActivity startActivity = start(StartActivity.class, null);
        await(() -> startActivity.getSupportFragmentManager().findFragmentByTag("game_tutorial") != null);
        assertTrue(Preferences.from(startActivity).isGameV2Enabled());
        assertTrue(server.requests().contains("POST /api/register"));
        assertFalse(server.requests().contains("GET /api/v3/getShopList/true"));
    }

    @Test
    public void returningUserWithoutGameV2GoesToMain() {
        returningUser();
        StubServer.gameV2Enabled(false);
        StartActivity startActivity = start(StartActivity.class, null);
        await(startActivity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(startActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableServerShowsTheNoConnectionDialog() {
        StubServer.failNext("game/enabled", 503);
        StartActivity startActivity;
        // requests wait on this lock (StubServer.forced): the server answers once the screen is up
        synchronized (StubServer.class) {
            startActivity = start(StartActivity.class, null);
        }
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(startActivity.getString(R.string.error_noconnectiontitle),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
