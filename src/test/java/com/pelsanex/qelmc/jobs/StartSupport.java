package com.pelsanex.qelmc.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.pelsanex.qelmc.TestServer;
import com.pelsanex.qelmc.tasks.GetShopsListTask;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.stubs.StubServer;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the start tests share: the device as a phone has it, the stand-in, started activities. */
final class StartSupport {

    final StubServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** The stand-in reset; a device near the data's first shop (Valmont), location granted. */
    StartSupport() {
        server = TestServer.get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.11);
        here.setLongitude(-1.68);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** A returning user: the shop list synced today, the given shop chosen. */
    void returningUser(long shopId) {
        new GetShopsListTask(RuntimeEnvironment.getApplication()).run();
        Preferences prefs = Preferences.from(RuntimeEnvironment.getApplication());
        prefs.setSelectedShop(shopId, "101");
        prefs.setSelectedShopLsaId(prefs.getSelectedShop().getLsaId());
        server.reset();
    }

    <T extends Activity> ActivityController<T> controller(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        started.add(c);
        return c.setup();
    }

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        return controller(cls, intent).get();
    }

    /** Destroys what was started, so no stale EventBus subscriber stays. */
    void close() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        started.clear();
    }

    /** Idles the main looper until the condition holds (background tasks run on real threads); 10 s at most. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
