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
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.*;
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
public class ConceptShopsTest {

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void selectShop() {
        TestServer.get();
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        new GetShopsListTask(app).run();
        Preferences.from(app).setSelectedShop(12, "101");
        Preferences.from(app).setSelectedShopLsaId("12");
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location loc = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        loc.setLatitude(47.2180);
        loc.setLongitude(-1.5540);
        shadowOf(app.getSystemService(android.location.LocationManager.class)).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, loc);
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
    public void conceptsNearby() {
        MainActivity main = start(MainActivity.class, new Intent());
        com.google.android.material.navigation.NavigationView nav = main.findViewById(R.id.nav_view);
        android.view.SubMenu menu = nav.getMenu().findItem(R.id.menu_shops).getSubMenu();
        await(() -> menu.size() > 1);
        for (int i = 0; i < menu.size(); i++) System.out.println("MENU " + menu.getItem(i).getTitle());
        ((androidx.appcompat.view.menu.MenuBuilder) menu).performItemAction(menu.getItem(menu.size() - 1), 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("next " + next + " " + next.getExtras());
        SelectConceptSectionActivity sec = start(SelectConceptSectionActivity.class, next);
        GridView sections = sec.findViewById(R.id.list_sections);
        await(() -> sections.getAdapter() != null && sections.getAdapter().getCount() > 1);
        dump("SEC", sec.getWindow().getDecorView());
        clickLast(sections);
        next = shadowOf(sec).getNextStartedActivity();
        System.out.println("next " + next + " " + next.getExtras());
        SelectConceptFamilyActivity fam = start(SelectConceptFamilyActivity.class, next);
        GridView families = fam.findViewById(R.id.list_families);
        await(() -> families.getAdapter() != null && families.getAdapter().getCount() > 1);
        dump("FAM", fam.getWindow().getDecorView());
        clickLast(families);
        next = shadowOf(fam).getNextStartedActivity();
        System.out.println("next " + next + " " + next.getExtras());
        SelectConceptProductOfFamilyActivity prod = start(SelectConceptProductOfFamilyActivity.class, next);
        GridView products = prod.findViewById(R.id.grid_productsoffamily);
        await(() -> products.getAdapter() != null && products.getAdapter().getCount() > 1);
        dump("PROD", prod.getWindow().getDecorView());
        clickLast(products);
        next = shadowOf(prod).getNextStartedActivity();
        System.out.println("next " + next + " " + next.getExtras());
        ScanResultActivity res = start(ScanResultActivity.class, next);
        android.widget.ListView list = res.findViewById(R.id.scanresult_list);
        await(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) dump("RES", list.getAdapter().getView(i, null, list));
    }
}
