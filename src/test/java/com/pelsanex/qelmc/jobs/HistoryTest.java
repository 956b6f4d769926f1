package com.pelsanex.qelmc.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.qelmc.QApplication;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.TestServer;
import com.pelsanex.qelmc.activities.ListsShoppingListActivity;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.ScanResultActivity;
import com.pelsanex.qelmc.tasks.GetShopsListTask;
import com.pelsanex.qelmc.util.DeviceSpec;
import com.pelsanex.qelmc.util.Preferences;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Scan history: the history list's tabs show the saved scans; one opens its result again. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private Application app;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // a fresh process has a fresh EventBus; the old one's main-thread poster stalls when a test
        // ends with an event still queued on the (then reset) main looper
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // a device installs the manifest's content providers (Picasso's) at start
        app.getContentResolver().acquireContentProviderClient("com.pelsanex.qelmc.com.squareup.picasso").close();
        // the app's start (StartActivity): time sync, shop list, selected shop
        EZAuthClient.sharedInstance().setup(DeviceSpec.getDeviceId(app), "ANDROID", "35", "4.6.7", "test", QApplication.userAgent, "QELMC");
        new GetShopsListTask(app).run();
        Preferences.from(app).setSelectedShop(12, "101");
        Preferences.from(app).setSelectedShopLsaId("12");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    private static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), i);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Shows a scan result (as MainActivity does after a scan) and waits until it is saved. */
    private ScanResultActivity showResult(Intent intent) {
        ScanResultActivity result = start(ScanResultActivity.class, intent);
        ListView list = result.findViewById(R.id.scanresult_list);
        waitFor(() -> list.getAdapter() != null);
        return result;
    }

    /** A scan whose result screen is then left (a paused screen takes no events). */
    private void scan(String ean) {
        showResult(new Intent().putExtra("ean", ean).putExtra("scan_mode", "scan"));
        started.remove(started.size() - 1).pause().stop().destroy();
    }

    private static StickyListHeadersListView tab(ListsShoppingListActivity history, int position) {
        ViewPager pager = history.findViewById(R.id.lists_pager);
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return f.getView().findViewById(R.id.products_list);
    }

    private ListsShoppingListActivity openHistory(Intent intent) {
        ListsShoppingListActivity history = start(ListsShoppingListActivity.class, intent);
        ViewPager pager = history.findViewById(R.id.lists_pager);
        waitFor(() -> pager.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return history;
    }

    @Test
    public void tabsListSavedScansAndOneOpensAgain() {
        scan("3760123400152");  // priced at the selected shop: comparable
        scan("3760314100281");  // no price at the selected shop: other
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.navbar_view).findViewById(R.id.historynav_button).performClick();
        ListsShoppingListActivity history = openHistory(next(main, ListsShoppingListActivity.class));
        TabLayout tabs = history.findViewById(R.id.tab_layout);
        assertEquals(app.getString(R.string.lists_comparable), tabs.getTabAt(0).getText());

        StickyListHeadersListView comparable = tab(history, 0), others = tab(history, 1);
        assertEquals(1, comparable.getAdapter().getCount());
        assertEquals(1, others.getAdapter().getCount());
        assertEquals("Liquide lave-glace 5 L", ((com.pelsanex.qelmc.model.SavedScan) others.getAdapter().getItem(0)).getLabel());

        comparable.getWrappedList().performItemClick(comparable.getWrappedList().getChildAt(0), 0, 0);
        Intent again = next(history, ScanResultActivity.class);
        assertTrue(again.getLongExtra("saved_scan_id", -1) > 0);
        ScanResultActivity result = showResult(again);
        ListView list = result.findViewById(R.id.scanresult_list);
        TextView label = list.getAdapter().getView(0, null, list).findViewById(R.id.label_text);
        assertEquals("Spaghetti n°5 500 g", label.getText().toString());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void noHistoryYetAndTypeOtherOpensSecondTab() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.navbar_view).findViewById(R.id.historynav_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(app.getString(R.string.error_nohistory), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        scan("3760314100281");
        // the history deep link with type=other (StartActivity hands it on)
        MainActivity linked = start(MainActivity.class, new Intent().putExtra("start_fragment", "history").putExtra("type", "other"));
        ListsShoppingListActivity history = openHistory(next(linked, ListsShoppingListActivity.class));
        assertEquals(1, ((ViewPager) history.findViewById(R.id.lists_pager)).getCurrentItem());
    }
}
