package com.pelsanex.qelmc.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.qelmc.QApplication;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.TestServer;
import com.pelsanex.qelmc.activities.ListsPredefinedListActivity;
import com.pelsanex.qelmc.activities.ListsShoppingListActivity;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.ScanResultActivity;
import com.pelsanex.qelmc.model.PredefinedList;
import com.pelsanex.qelmc.model.ShoppingList;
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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Shopping lists: predefined lists and their products, create, open, remove a product, delete. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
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

    private <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c;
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

    /** Scans a product and adds it with the result screen's add button to the list the dialog offers first. */
    private void scanAndAdd(String ean) {
        ActivityController<ScanResultActivity> c = start(ScanResultActivity.class, new Intent().putExtra("ean", ean).putExtra("scan_mode", "scan"));
        ListView list = c.get().findViewById(R.id.scanresult_list);
        waitFor(() -> list.getAdapter() != null);
        list.getAdapter().getView(0, null, list).findViewById(R.id.add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_product_button).performClick();
        started.remove(c);
        c.pause().stop().destroy();
    }

    private static ListView lists(MainActivity main) {
        ListView list = main.findViewById(R.id.lists_list);
        waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        return list;
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof ShoppingList && name.equals(((ShoppingList) o).getName())
                    || o instanceof PredefinedList && name.equals(((PredefinedList) o).getName())) return i;
        }
        return -1;
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void listsJob() {
        scanAndAdd("3760123400152");
        MainActivity main = start(MainActivity.class, null).get();
        main.findViewById(R.id.navbar_view).findViewById(R.id.listnav_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = lists(main);
        for (int i = 0; i < list.getCount(); i++) System.out.println("item " + list.getItemAtPosition(i));
        click(list, position(list, "Petit déjeuner"));
        ListsPredefinedListActivity pre = start(ListsPredefinedListActivity.class, next(main, ListsPredefinedListActivity.class)).get();
        ListView products = pre.findViewById(R.id.lists_products);
        for (int i = 0; i < products.getCount(); i++) System.out.println("prod " + products.getItemAtPosition(i));

        shadowOf(main).clickMenuItem(R.id.menu_add_new_list);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DialogFragment add = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("dialog");
        ((TextView) add.getView().findViewById(R.id.list_name_edit)).setText("Courses");
        add.getView().findViewById(R.id.add_list_button).performClick();
        waitFor(() -> position(list, "Courses") >= 0);

        click(list, position(list, app.getString(R.string.default_list_name)));
        ListsShoppingListActivity open = start(ListsShoppingListActivity.class, next(main, ListsShoppingListActivity.class)).get();
        ViewPager pager = open.findViewById(R.id.lists_pager);
        waitFor(() -> pager.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        StickyListHeadersListView products2 = f.getView().findViewById(R.id.products_list);
        System.out.println("count " + products2.getAdapter().getCount() + " children " + products2.getWrappedList().getChildCount());
        products2.getWrappedList().showContextMenuForChild(products2.getWrappedList().getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("dlg " + ShadowDialog.getLatestDialog());
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("count " + products2.getAdapter().getCount());
        Fragment f1 = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        System.out.println("other " + ((StickyListHeadersListView) f1.getView().findViewById(R.id.products_list)).getAdapter().getCount());
        for (ShoppingList.ShoppingListEntry l : nl.qbusict.cupboard.CupboardFactory.cupboard().withDatabase(com.pelsanex.qelmc.db.CupboardDbHelper.from(app)).query(ShoppingList.ShoppingListEntry.class).list())
            System.out.println("entry " + l.getShoppingListId());

        int pos = position(list, "Courses");
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("confirm " + shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> position(list, "Courses") < 0);
    }
}
