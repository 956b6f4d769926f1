package com.pelsanex.qelmc.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.robolectric.RuntimeEnvironment;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.TestServer;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.ScanResultActivity;
import com.pelsanex.qelmc.activities.SelectFamilyActivity;
import com.pelsanex.qelmc.activities.SelectProductOfFamilyActivity;
import com.pelsanex.qelmc.tasks.GetShopsListTask;
import com.pelsanex.qelmc.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ComparePricesTest {

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void selectShop() {
        TestServer.get();
        // a device creates the manifest's providers at start; Robolectric only on first use
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        new GetShopsListTask(app).run();
        Preferences.from(app).setSelectedShop(12, "101");
        Preferences.from(app).setSelectedShopLsaId("12");
        // as StartActivity does before the app's screens call the game server
        com.pelsanex.ezauth.EZAuthClient.sharedInstance().setup(com.pelsanex.qelmc.util.DeviceSpec.getDeviceId(app), "ANDROID",
                com.pelsanex.qelmc.util.DeviceSpec.getAndroidVersion(), "4.6.7", com.pelsanex.qelmc.util.DeviceSpec.getDeviceModel(), com.pelsanex.qelmc.QApplication.userAgent, "QELMC");
    }

    @org.junit.After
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

    private static <V extends android.view.View> V find(android.view.View root, Class<V> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) { V v = find(g.getChildAt(i), cls); if (v != null) return v; }
        }
        return null;
    }

    private static void dump(String tag, android.view.View v) {
        if (v instanceof android.widget.TextView) System.out.println(tag + " T " + ((android.widget.TextView) v).getText() + " vis=" + v.getVisibility());
        if (v instanceof android.widget.ImageView) System.out.println(tag + " I " + ((android.widget.ImageView) v).getDrawable() + " " + v.getResources().getResourceEntryName(v.getId() == -1 ? android.R.id.empty : v.getId()));
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(tag, g.getChildAt(i));
        }
    }

    @Test
    public void rivalShop() {
        MainActivity main = start(MainActivity.class, new Intent());
        android.view.View root = main.getWindow().getDecorView();
        await(() -> find(root, com.pelsanex.qelmc.views.ComparisonBarView.class) != null);
        find(root, com.pelsanex.qelmc.views.ComparisonBarView.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView sections = main.findViewById(R.id.list_sections);
        await(() -> sections.getAdapter() != null && sections.getAdapter().getCount() > 1);
        System.out.println("sections " + sections.getAdapter().getCount());
        clickLast(sections);
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("next " + next + " " + next.getExtras());
        SelectFamilyActivity fam = start(SelectFamilyActivity.class, next);
        GridView families = fam.findViewById(R.id.list_families);
        await(() -> families.getAdapter() != null && families.getAdapter().getCount() > 1);
        System.out.println("families " + families.getAdapter().getCount());
        clickLast(families);
        next = shadowOf(fam).getNextStartedActivity();
        System.out.println("next " + next + " " + next.getExtras());
        SelectProductOfFamilyActivity prod = start(SelectProductOfFamilyActivity.class, next);
        GridView products = prod.findViewById(R.id.grid_productsoffamily);
        await(() -> products.getAdapter() != null && products.getAdapter().getCount() > 1);
        System.out.println("products " + products.getAdapter().getCount());
        clickLast(products);
        next = shadowOf(prod).getNextStartedActivity();
        System.out.println("next " + next + " " + next.getExtras());
        ScanResultActivity res = start(ScanResultActivity.class, next);
        android.widget.ListView list = res.findViewById(R.id.scanresult_list);
        await(() -> list.getAdapter() != null);
        System.out.println("result " + list.getAdapter().getCount());
        dump("SEC", main.findViewById(R.id.list_sections));
        dump("FAM", fam.getWindow().getDecorView());
        dump("PROD", prod.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) dump("RES", list.getAdapter().getView(i, null, list));
    }

    @Test
    public void ownShopSectionFamilyProduct() {
        MainActivity main = start(MainActivity.class, new Intent());
        com.google.android.material.navigation.NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_item_products_comparison, 0);
        shadowOf(Looper.getMainLooper()).idle();
        GridView sections = main.findViewById(R.id.list_sections);
        await(() -> sections.getAdapter() != null && sections.getAdapter().getCount() > 1);
        System.out.println("sections " + sections.getAdapter().getCount());
        clickLast(sections);
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("next " + next);
        SelectFamilyActivity fam = start(SelectFamilyActivity.class, next);
        GridView families = fam.findViewById(R.id.list_families);
        await(() -> families.getAdapter() != null && families.getAdapter().getCount() > 1);
        System.out.println("families " + families.getAdapter().getCount());
        clickLast(families);
        next = shadowOf(fam).getNextStartedActivity();
        System.out.println("next " + next + " " + next.getExtras());
        SelectProductOfFamilyActivity prod = start(SelectProductOfFamilyActivity.class, next);
        GridView products = prod.findViewById(R.id.grid_productsoffamily);
        await(() -> products.getAdapter() != null && products.getAdapter().getCount() > 1);
        System.out.println("products " + products.getAdapter().getCount());
        clickLast(products);
        next = shadowOf(prod).getNextStartedActivity();
        System.out.println("next " + next + " " + next.getExtras());
        ScanResultActivity res = start(ScanResultActivity.class, next);
        android.widget.ListView list = res.findViewById(R.id.scanresult_list);
        await(() -> list.getAdapter() != null);
        System.out.println("result " + list.getAdapter().getCount());
    }
}
