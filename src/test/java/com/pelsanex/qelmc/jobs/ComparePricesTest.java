package com.pelsanex.qelmc.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.qelmc.QApplication;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.TestServer;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.ScanResultActivity;
import com.pelsanex.qelmc.activities.SelectFamilyActivity;
import com.pelsanex.qelmc.activities.SelectProductOfFamilyActivity;
import com.pelsanex.qelmc.model.Competitor;
import com.pelsanex.qelmc.tasks.GetShopsListTask;
import com.pelsanex.qelmc.util.DeviceSpec;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.util.Util;
import com.pelsanex.qelmc.views.ComparisonBarView;
import com.pelsanex.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Job 1: prices by section, family and product, for the chosen shop and against one rival. */
@RunWith(RobolectricTestRunner.class)
public class ComparePricesTest {

    private final List<ActivityController<?>> started = new ArrayList<>();
    private StubServer server;

    @Before
    public void chooseShop() {
        server = TestServer.get();
        Application app = RuntimeEnvironment.getApplication();
        new GetShopsListTask(app).run();
        Preferences.from(app).setSelectedShop(12, "101");
        Preferences.from(app).setSelectedShopLsaId("12");
        // as StartActivity does before any screen talks to the game server
        EZAuthClient.sharedInstance().setup(DeviceSpec.getDeviceId(app), "ANDROID", DeviceSpec.getAndroidVersion(), "4.6.7",
                DeviceSpec.getDeviceModel(), QApplication.userAgent, "QELMC");
    }

    @After
    public void destroy() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    @Test
    public void ownShopSectionFamilyProductOpensItsComparison() {
        MainActivity main = start(MainActivity.class, new Intent());
        // home's highlighted sections come as the same Sections event: let them arrive first
        await(() -> ((RecyclerView) main.findViewById(R.id.highlighted_sections_list)).getAdapter() != null);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_products_comparison, 0);
        ScanResultActivity result = walk(main);
        assertEquals("comparablesProducts", result.getIntent().getStringExtra("scan_mode"));
        assertEquals("3760789000307", result.getIntent().getStringExtra("ean"));
        String shown = resultTexts(result);
        assertTrue(shown, shown.contains("Brosse à dents souple") && shown.contains("Hyper Valmont") && shown.contains("1.99 €"));
        assertTrue(shown, shown.contains("Identical product") && shown.contains("Carrefour Market") && shown.contains("2.29 €"));
        assertTrue(server.requests().contains("GET /api/comparableProducts/12/sections/S03/families/F032/products"));
    }

    @Test
    public void rivalFromTheComparisonWidget() {
        MainActivity main = start(MainActivity.class, new Intent());
        View root = main.getWindow().getDecorView();
        await(() -> find(root, ComparisonBarView.class) != null);
        await(() -> ((RecyclerView) main.findViewById(R.id.highlighted_sections_list)).getAdapter() != null);
        find(root, ComparisonBarView.class).performClick();
        ScanResultActivity result = walk(main);
        assertTrue(server.requests().contains("GET /api/comparableProducts/12/502/sections/S03/families/F032/products"));
        Activity products = activity(SelectProductOfFamilyActivity.class);
        String header = texts(products.getWindow().getDecorView());
        assertTrue(header, header.contains("Grand Panier Rivebelle") && header.contains("HYPER VALMONT") && header.contains("7.8 %"));
        ImageView logo = products.findViewById(R.id.comp_logo_image);
        assertEquals(R.drawable.callsign_geantcasino, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertTrue(resultTexts(result).contains("Géant Casino"));
    }

    @Test
    public void sectionsThatFailToLoadSayIt() {
        StubServer.failNext("/sections", 500);
        MainActivity main = start(MainActivity.class, new Intent());
        // home's highlighted sections come as the same Sections event: let them arrive first
        await(() -> ((RecyclerView) main.findViewById(R.id.highlighted_sections_list)).getAdapter() != null);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_products_comparison, 0);
        await(() -> "Une erreur c'est produite".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void everyCompetitorHasANameAndALogoUnderBothItsNames() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> names = Util.getHashMapResource(app, R.xml.competitors_map);
        for (Map.Entry<String, Competitor> e : Competitor.COMPETITORS.entrySet()) {
            String lower = e.getKey().toLowerCase(Locale.ROOT);
            assertNotNull(e.getKey(), names.get(lower));
            assertNotEquals(e.getKey(), 0, app.getResources().getIdentifier("callsign_" + lower, "drawable", app.getPackageName()));
            assertNotNull(e.getKey(), app.getDrawable(e.getValue().getLogoResource()));
        }
    }

    /** From the sections shown in main: the last section, its last family, its last product. */
    private ScanResultActivity walk(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = clickLast(main, main.findViewById(R.id.list_sections));
        Activity families = start(SelectFamilyActivity.class, next);
        next = clickLast(families, families.findViewById(R.id.list_families));
        assertEquals("F032", next.getStringExtra("familyCode"));
        Activity products = start(SelectProductOfFamilyActivity.class, next);
        return start(ScanResultActivity.class, clickLast(products, products.findViewById(R.id.grid_productsoffamily)));
    }

    private static String resultTexts(ScanResultActivity result) {
        ListView list = result.findViewById(R.id.scanresult_list);
        await(() -> list.getAdapter() != null);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) s.append(texts(list.getAdapter().getView(i, null, list)));
        return s.toString();
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    private Activity activity(Class<? extends Activity> cls) {
        for (ActivityController<?> c : started) if (cls.isInstance(c.get())) return c.get();
        return null;
    }

    private static Intent clickLast(Activity activity, GridView grid) {
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItem(grid.getAdapter().getCount() - 1) != null);
        int p = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, grid.getAdapter().getItemId(p));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    private static <V extends View> V find(View v, Class<V> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
