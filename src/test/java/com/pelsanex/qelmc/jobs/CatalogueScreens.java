/*
 * Set-up shared by the price-comparison screen tests: the constructor selects shop 12 after a shop
 * sync and sets up the auth client. It starts activities, records them, finds one by class and
 * destroys them all on request. Two static helpers click a grid's last item and collect the texts
 * in a view tree.
 */
package com.pelsanex.qelmc.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.qelmc.QApplication;
import com.pelsanex.qelmc.TestServer;
import com.pelsanex.qelmc.tasks.GetShopsListTask;
import com.pelsanex.qelmc.util.DeviceSpec;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.stubs.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The price-comparison screens' tests: shop 12 chosen after a shop sync, and the screens they start. */
final class CatalogueScreens {

    final StubServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    CatalogueScreens() {
        server = TestServer.get();
        Application app = RuntimeEnvironment.getApplication();
        new GetShopsListTask(app).run();
        Preferences.from(app).setSelectedShop(12, "101");
        Preferences.from(app).setSelectedShopLsaId("12");
        // as StartActivity does before any screen talks to the game server
        EZAuthClient.sharedInstance().setup(DeviceSpec.getDeviceId(app), "ANDROID", DeviceSpec.getAndroidVersion(), "4.6.7",
                DeviceSpec.getDeviceModel(), QApplication.userAgent, "QELMC");
    }

    <T extends Activity> ActivityController<T> controller(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c;
    }

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        return controller(cls, intent).get();
    }

    Activity activity(Class<? extends Activity> cls) {
        // Returns the first started activity that is an instance of cls, subclasses included, or
        // null if there is none.
        for (ActivityController<?> c : started) if (cls.isInstance(c.get())) return c.get();
        return null;
    }

    void destroy() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    static Intent clickLast(Activity activity, GridView grid) {
        // After ScanTest.waitFor sees an adapter with a non-null last item, clicks that position
        // using a view the adapter builds, and returns the intent the click started, or null.
        ScanTest.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItem(grid.getAdapter().getCount() - 1) != null);
        int p = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, grid.getAdapter().getItemId(p));
        return shadowOf(activity).getNextStartedActivity();
    }

    static String texts(View v) {
        // Depth-first: each TextView, buttons included, adds its text and a "|", and other views
        // add nothing, so a group holding "A" and "B" gives "A|B|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }
}
