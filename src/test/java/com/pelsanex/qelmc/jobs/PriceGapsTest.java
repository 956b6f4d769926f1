package com.pelsanex.qelmc.jobs;

import static org.junit.Assert.assertEquals;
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
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.qelmc.QApplication;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.TestServer;
import com.pelsanex.qelmc.activities.InfoProductActivity;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.SelectComparedProductActivity;
import com.pelsanex.qelmc.tasks.GetShopsListTask;
import com.pelsanex.qelmc.util.DeviceSpec;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.stubs.StubServer;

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

/** Job 2: the largest price gaps against a rival shop, and one product's comparison. */
@RunWith(RobolectricTestRunner.class)
public class PriceGapsTest {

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
    public void rivalShopLargestGapsThenOneProduct() {
        MainActivity main = start(MainActivity.class, new Intent());
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_the_largest_prices_discrepancies, 0);
        shadowOf(Looper.getMainLooper()).idle();
        GridView rivals = main.findViewById(R.id.list_rivalshops);
        await(() -> rivals.getAdapter() != null && rivals.getAdapter().getCount() > 2);
        String rival = texts(rivals.getAdapter().getView(rivals.getAdapter().getCount() - 1, null, rivals));
        assertEquals("RIVAL SHOP 13|LES HALLES DE VALMONT|", rival);

        Activity gaps = start(SelectComparedProductActivity.class, clickLast(main, rivals));
        GridView products = gaps.findViewById(R.id.grid_comparedproducts);
        Intent next = clickLast(gaps, products);
        assertTrue(server.requests().contains("GET /api/biggestProductDifferences/12/501/M1/ALL/products"));
        assertTrue(texts(gaps.getWindow().getDecorView()).contains("LES HALLES DE VALMONT|Prix comparés sur 10 produits|"));
        float previous = Float.MAX_VALUE;
        for (int i = 2; i < products.getAdapter().getCount(); i++) {
            float gap = Float.parseFloat(texts(products.getAdapter().getView(i, null, products)).replaceAll("[+%|]", ""));
            assertTrue(gap <= previous);
            previous = gap;
        }
        ImageView header = gaps.findViewById(R.id.rivalshopdetails_image);
        assertEquals(R.drawable.callsign_carrefourmarket, shadowOf(header.getDrawable()).getCreatedFromResId());

        InfoProductActivity info = start(InfoProductActivity.class, next);
        await(() -> info.findViewById(R.id.pricegap_layout).getVisibility() == View.VISIBLE);
        String shown = texts(info.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Muesli aux fruits 750 g|Own brand|") && shown.contains("+ 4.9%|3.29 €|3.45 €|"));
        assertTrue(shown, shown.contains("Valmont|") && shown.contains("Les Halles de Valmont|"));
        ImageView logo = info.findViewById(R.id.competitor_image);
        assertEquals(R.drawable.callsign_carrefourmarket, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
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

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
