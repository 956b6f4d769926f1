package com.pelsanex.qelmc.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.TestServer;
import com.pelsanex.qelmc.activities.InfoProductActivity;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.SelectComparedProductActivity;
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

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PriceGapsTest {

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void selectShop() {
        TestServer.get();
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        new GetShopsListTask(app).run();
        Preferences.from(app).setSelectedShop(12, "101");
        Preferences.from(app).setSelectedShopLsaId("12");
        com.pelsanex.ezauth.EZAuthClient.sharedInstance().setup(com.pelsanex.qelmc.util.DeviceSpec.getDeviceId(app), "ANDROID",
                com.pelsanex.qelmc.util.DeviceSpec.getAndroidVersion(), "4.6.7", com.pelsanex.qelmc.util.DeviceSpec.getDeviceModel(), com.pelsanex.qelmc.QApplication.userAgent, "QELMC");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    private static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    private static void clickLast(GridView grid) {
        int p = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, grid.getAdapter().getItemId(p));
    }

    private static void dump(String tag, android.view.View v) {
        if (v instanceof android.widget.TextView) System.out.println(tag + " T " + ((android.widget.TextView) v).getText() + " vis=" + v.getVisibility());
        if (v instanceof android.widget.ImageView) System.out.println(tag + " I " + ((android.widget.ImageView) v).getDrawable() + " " + (v.getId() == -1 ? "" : v.getResources().getResourceEntryName(v.getId())));
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(tag, g.getChildAt(i));
        }
    }

    @Test
    public void largestGaps() {
        MainActivity main = start(MainActivity.class, new Intent());
        com.google.android.material.navigation.NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_item_the_largest_prices_discrepancies, 0);
        shadowOf(Looper.getMainLooper()).idle();
        GridView shops = main.findViewById(R.id.list_rivalshops);
        await(() -> shops.getAdapter() != null && shops.getAdapter().getCount() > 1);
        for (int i = 0; i < shops.getAdapter().getCount(); i++) if (shops.getAdapter().getItem(i) != null) dump("RIV", shops.getAdapter().getView(i, null, shops));
        clickLast(shops);
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("next " + next + " " + next.getExtras());
        SelectComparedProductActivity cmp = start(SelectComparedProductActivity.class, next);
        GridView products = cmp.findViewById(R.id.grid_comparedproducts);
        await(() -> products.getAdapter() != null && products.getAdapter().getCount() > 1);
        for (int i = 0; i < products.getAdapter().getCount(); i++) dump("CMP" + i, products.getAdapter().getView(i, null, products));
        clickLast(products);
        next = shadowOf(cmp).getNextStartedActivity();
        System.out.println("next " + next + " " + next.getExtras());
        InfoProductActivity info = start(InfoProductActivity.class, next);
        await(() -> info.findViewById(R.id.pricegap_layout).getVisibility() == android.view.View.VISIBLE);
        dump("INFO", info.getWindow().getDecorView());
    }
}
