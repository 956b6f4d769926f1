package com.pelsanex.qelmc;

import android.app.Application;
import android.provider.Settings;

import com.pelsanex.stubs.StubServer;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

/**
 * The server stand-in for tests, started once in-process on the port that res/values/settings.xml
 * names, and reset to its data file for each test; and what a device has that Robolectric leaves out:
 * a device id, and the manifest's content provider (Picasso's), installed at start.
 */
public final class TestServer {

    private static StubServer server;

    private TestServer() {
    }

    /** Stops the stand-in, as an unreachable server; the next get() starts it again. */
    public static synchronized void stop() {
        server.stop();
        server = null;
    }

    public static synchronized StubServer get() {
        if (server == null) server = StubServer.start(8089);
        server.reset();
        freshEventBus();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.pelsanex.qelmc.com.squareup.picasso");
        return server;
    }

    /**
     * EventBus.getDefault() outlives a test. A main-thread post still pending when an earlier test's
     * looper was reset leaves its poster stuck, so no later main-thread event would arrive.
     */
    private static void freshEventBus() {
        try {
            java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
