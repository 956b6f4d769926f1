/*
 * Opens the apps screen of MainActivity through its navigation menu and checks the apps list
 * served by the StubServer. One listed app is not on the device and is offered for install through
 * a store link. The other is registered as installed with a launcher activity, so it opens
 * directly, and its details view opens and closes back to the list. setUp resets the server, loads
 * the shops and selects shop 12. Each test builds main itself through openApps, and tearDown
 * destroys it.
 */
package com.pelsanex.qelmc.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.TestServer;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.fragments.AppsFragment;
import com.pelsanex.qelmc.tasks.GetShopsListTask;
import com.pelsanex.qelmc.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** The apps list from the stand-in, open or install an app, an app's details. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {
    /**
     * The package registered as installed in the test. The other app in the list stays
     * uninstalled.
     */
    private static final String INSTALLED = "com.pelsanex.example.voyages";
    private android.app.Application app;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        new GetShopsListTask(app).run();
        Preferences.from(app).setSelectedShop(12, "101");
        Preferences.from(app).setSelectedShopLsaId("12");
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
    }

    /**
     * Up to 200 rounds of idling the main looper and sleeping 50 ms, about 10 s, then one last
     * idle and an assertion.
     */
    private static void await(BooleanSupplier c) {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("not reached in 10 s", c.getAsBoolean());
    }

    private View openApps() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        // Calls the activity's menu handler directly, without opening the drawer.
        main.get().onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_item_apps));
        // One idle lets the fragment switch run before content_frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AppsFragment);
        return main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    @Test
    public void listOpenInstallAndDetails() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = INSTALLED;
        shadowOf(app.getPackageManager()).installPackage(installed);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = INSTALLED;
        launcher.activityInfo.name = "Main";
        // Installing the package alone does not make it openable. A MAIN/LAUNCHER intent for the
        // package must also resolve.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(INSTALLED), launcher);

        View v = openApps();
        ListView list = v.findViewById(R.id.apps_list);
        // The rows load asynchronously. Drive comes first and Voyages second.
        await(() -> list.getChildCount() == 2);
        View drive = list.getChildAt(0), voyages = list.getChildAt(1);
        assertEquals("Drive", ((TextView) drive.findViewById(R.id.title_text)).getText().toString());

        // Not installed: offered for install, which opens the store page.
        drive.findViewById(R.id.open_button).performClick();
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.app_wheel_app_install_message, "Drive"), shadowOf(install).getMessage().toString());
        install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.pelsanex.example.drive", shadowOf(main.get()).getNextStartedActivity().getDataString());

        voyages.findViewById(R.id.open_button).performClick();
        // An installed app is opened directly, with no dialog, by starting an intent for its
        // package.
        assertEquals(INSTALLED, shadowOf(main.get()).getNextStartedActivity().getPackage());

        voyages.findViewById(R.id.more_button).performClick();
        // The details view replaces the list, which is hidden.
        assertEquals(View.VISIBLE, v.findViewById(R.id.morewrapper_scrollview).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Voyages", ((TextView) v.findViewById(R.id.moretitle_text)).getText().toString());
        assertEquals(app.getString(R.string.app_wheel_nouveautes, "1.8.1"), ((TextView) v.findViewById(R.id.moreversion_text)).getText().toString());
        // The gallery holds three screenshots of the app.
        assertEquals(3, ((Gallery) v.findViewById(R.id.screenshots_gallery)).getAdapter().getCount());
        v.findViewById(R.id.moreopen_button).performClick();
        assertEquals(INSTALLED, shadowOf(main.get()).getNextStartedActivity().getPackage());

        // back closes the details to the list, on the apps screen
        main.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is shown again, and content_frame still holds the apps screen.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AppsFragment);
    }
}
