/*
 * Drives the price-comparison screens end to end under Robolectric against a stub server, from the
 * main screen into sections, families and products, ending on the scan result for one product. A
 * fresh CatalogueScreens is made before each test and destroyed after it; it owns the activities
 * started through it and the stub server. The helper walk clicks the last row of each list, so
 * which section, family and product are reached depends on the stub data's order. The own-shop and
 * rival tests differ in the products request path. A third test uses an unknown shop to check how
 * load failures are reported.
 */
package com.pelsanex.qelmc.jobs;

import static com.pelsanex.qelmc.jobs.CatalogueScreens.clickLast;
import static com.pelsanex.qelmc.jobs.CatalogueScreens.texts;
import static com.pelsanex.qelmc.jobs.ScanTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.ScanResultActivity;
import com.pelsanex.qelmc.activities.SelectFamilyActivity;
import com.pelsanex.qelmc.activities.SelectProductOfFamilyActivity;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.views.ComparisonBarView;
import com.pelsanex.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Prices by section, family and product, for the chosen shop and against one rival. */
@RunWith(RobolectricTestRunner.class)
public class ComparePricesTest {

    /**
     * Every activity started through start is owned here, so destroy in the after method tears
     * them all down.
     */
    private CatalogueScreens screens;
    /**
     * The stub server the screens talk to; its requests list records each call as "METHOD path"
     * for the path assertions.
     */
    private StubServer server;

    @Before
    public void chooseShop() {
        screens = new CatalogueScreens();
        server = screens.server;
    }

    @After
    public void destroy() {
        screens.destroy();
    }

    /**
     * Own-shop path: the drawer item opens the sections, and the product reached is listed with a
     * rival's price in the result.
     */
    @Test
    public void ownShopSectionFamilyProductOpensItsComparison() {
        MainActivity main = screens.start(MainActivity.class, new Intent());
        // home's highlighted sections come as the same Sections event: let them arrive first
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.highlighted_sections_list)).getAdapter() != null);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_products_comparison, 0);
        ScanResultActivity result = walk(main);
        // The result opens in the comparable-products mode with the last product's EAN, not as a
        // plain scan.
        assertEquals("comparablesProducts", result.getIntent().getStringExtra("scan_mode"));
        assertEquals("3760789000307", result.getIntent().getStringExtra("ean"));
        // All rows joined into one string, passed as the assertion message so a failure shows what
        // was rendered.
        String shown = resultTexts(result);
        assertTrue(shown, shown.contains("Brosse à dents souple") && shown.contains("Hyper Valmont") && shown.contains("1.99 €"));
        assertTrue(shown, shown.contains("Identical product") && shown.contains("Carrefour Market") && shown.contains("2.29 €"));
        // With no rival chosen, only the shop id 12 comes before the section and family codes.
        assertTrue(server.requests().contains("GET /api/comparableProducts/12/sections/S03/families/F032/products"));
    }

    /**
     * Rival path: the comparison bar widget leads through the same lists, but for one rival.
     */
    @Test
    public void rivalFromTheComparisonWidget() {
        MainActivity main = screens.start(MainActivity.class, new Intent());
        View root = main.getWindow().getDecorView();
        // The widget and the section list are both awaited before clicking, since either may still
        // be missing.
        waitFor(() -> find(root, ComparisonBarView.class) != null);
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.highlighted_sections_list)).getAdapter() != null);
        find(root, ComparisonBarView.class).performClick();
        ScanResultActivity result = walk(main);
        // Here the rival id 502 sits between the shop id and the sections, unlike the own-shop
        // request.
        assertTrue(server.requests().contains("GET /api/comparableProducts/12/502/sections/S03/families/F032/products"));
        Activity products = screens.activity(SelectProductOfFamilyActivity.class);
        String header = texts(products.getWindow().getDecorView());
        // The products screen header shows both shops' names and the price gap as a percentage.
        assertTrue(header, header.contains("Grand Panier Rivebelle") && header.contains("HYPER VALMONT") && header.contains("7.8 %"));
        ImageView logo = products.findViewById(R.id.comp_logo_image);
        // The rival's logo is identified by the drawable resource it was created from.
        assertEquals(R.drawable.callsign_geantcasino, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertTrue(resultTexts(result).contains("Géant Casino"));
    }

    @Test
    public void sectionsThatFailToLoadSayIt() {
        // a shop the data doesn't hold: the server refuses its sections
        Preferences.from(RuntimeEnvironment.getApplication()).setSelectedShopLsaId("99");
        MainActivity main = screens.start(MainActivity.class, new Intent());
        // home's highlighted sections come as the same Sections event: let them arrive first
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.highlighted_sections_list)).getAdapter() != null);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_products_comparison, 0);
        // Waits for the error toast; the progress bar must then be hidden, not left spinning.
        waitFor(() -> "Une erreur c'est produite".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());

        // its families fail too: the no-connection dialog shows on the families screen
        SelectFamilyActivity families = screens.start(SelectFamilyActivity.class, new Intent().putExtra("sectionCode", "S03"));
        // The families failure surfaces as a fragment under the EventBus error-dialog tag rather
        // than as a toast.
        waitFor(() -> families.getSupportFragmentManager().findFragmentByTag("de.greenrobot.eventbus.error_dialog") != null);
    }

    /** From the sections shown in main: the last section, its last family, its last product. */
    private ScanResultActivity walk(MainActivity main) {
        // Drains pending main-thread work so the section list is filled before its last row is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // clickLast returns the intent the click started, which becomes the next screen's intent.
        Intent next = clickLast(main, main.findViewById(R.id.list_sections));
        Activity families = screens.start(SelectFamilyActivity.class, next);
        next = clickLast(families, families.findViewById(R.id.list_families));
        // Both tests' request paths rely on the last family being F032.
        assertEquals("F032", next.getStringExtra("familyCode"));
        Activity products = screens.start(SelectProductOfFamilyActivity.class, next);
        return screens.start(ScanResultActivity.class, clickLast(products, products.findViewById(R.id.grid_productsoffamily)));
    }

    /**
     * Waits for the adapter, then builds each row with a null convert view, so rows not on screen
     * are read too.
     */
    private static String resultTexts(ScanResultActivity result) {
        ListView list = result.findViewById(R.id.scanresult_list);
        waitFor(() -> list.getAdapter() != null);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) s.append(texts(list.getAdapter().getView(i, null, list)));
        return s.toString();
    }

    /**
     * Depth-first search returning the first view of the class, or null when none; a matching
     * group is returned before its children are searched.
     */
    private static <V extends View> V find(View v, Class<V> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }
}
