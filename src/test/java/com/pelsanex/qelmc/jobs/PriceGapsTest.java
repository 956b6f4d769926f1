/*
 * Robolectric test of the price gap screens. From the main screen's navigation menu it opens the
 * rival shop grid and picks the last rival. It then checks the largest gaps screen: its request to
 * the stub server, its header, and that gaps are listed from largest down. Finally it opens one
 * product's comparison. CatalogueScreens supplies the server and starts the screens, and destroy()
 * ends them after the test. A pause and resume of the product screen checks that fetching the
 * comparison again leaves the rival bar's height unchanged.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.InfoProductActivity;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.SelectComparedProductActivity;
import com.pelsanex.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/** The largest price gaps against a rival shop, and one product's comparison. */
@RunWith(RobolectricTestRunner.class)
public class PriceGapsTest {

    /**
     * Starts screens, supplies the stub server, and is destroyed after the test.
     */
    private CatalogueScreens screens;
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

    @Test
    public void rivalShopLargestGapsThenOneProduct() {
        MainActivity main = screens.start(MainActivity.class, new Intent());
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_the_largest_prices_discrepancies, 0);
        shadowOf(Looper.getMainLooper()).idle();
        GridView rivals = main.findViewById(R.id.list_rivalshops);
        // More than two rows are awaited before the last one is read.
        waitFor(() -> rivals.getAdapter() != null && rivals.getAdapter().getCount() > 2);
        // The expected strings join each shown text with a trailing vertical bar.
        String rival = texts(rivals.getAdapter().getView(rivals.getAdapter().getCount() - 1, null, rivals));
        assertEquals("RIVAL SHOP 13|LES HALLES DE VALMONT|", rival);

        // clickLast clicks the grid's last item and returns the intent it started, here for the
        // gaps screen.
        Activity gaps = screens.start(SelectComparedProductActivity.class, clickLast(main, rivals));
        GridView products = gaps.findViewById(R.id.grid_comparedproducts);
        Intent next = clickLast(gaps, products);
        // The gaps shown come from this request on the stub server.
        assertTrue(server.requests().contains("GET /api/biggestProductDifferences/12/501/M1/ALL/products"));
        assertTrue(texts(gaps.getWindow().getDecorView()).contains("LES HALLES DE VALMONT|Prix comparés sur 10 produits|"));
        // Rows from index 2 on hold gaps, and each must be no larger than the one before. For
        // example, a row reading "+ 4.9%|" loses the plus sign, the percent sign and the bar,
        // leaving " 4.9", and parseFloat trims the space to give 4.9.
        float previous = Float.MAX_VALUE;
        for (int i = 2; i < products.getAdapter().getCount(); i++) {
            float gap = Float.parseFloat(texts(products.getAdapter().getView(i, null, products)).replaceAll("[+%|]", ""));
            assertTrue(gap <= previous);
            previous = gap;
        }
        ImageView header = gaps.findViewById(R.id.rivalshopdetails_image);
        assertEquals(R.drawable.callsign_carrefourmarket, shadowOf(header.getDrawable()).getCreatedFromResId());

        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<InfoProductActivity> infoScreen = screens.controller(InfoProductActivity.class, next);
        InfoProductActivity info = infoScreen.get();
        // The gap layout appears only once the comparison has loaded.
        waitFor(() -> info.findViewById(R.id.pricegap_layout).getVisibility() == View.VISIBLE);
        String shown = texts(info.getWindow().getDecorView());
        // The shown text is the failure message, so a mismatch prints what was on screen.
        assertTrue(shown, shown.contains("Muesli aux fruits 750 g|Own brand|") && shown.contains("+ 4.9%|3.29 €|3.45 €|"));
        assertTrue(shown, shown.contains("Valmont|") && shown.contains("Les Halles de Valmont|"));
        ImageView logo = info.findViewById(R.id.competitor_image);
        assertEquals(R.drawable.callsign_carrefourmarket, shadowOf(logo.getDrawable()).getCreatedFromResId());

        // back on the screen, the comparison is fetched again: the rival's bar keeps its height
        View bar = info.findViewById(R.id.competitor_bar);
        int height = bar.getLayoutParams().height;
        TextView price = info.findViewById(R.id.competitor_bar_price_text);
        // Clearing the price text means the wait below ends only when the fetch after resume has
        // filled it again.
        price.setText("");
        infoScreen.pause().resume();
        waitFor(() -> price.length() > 0);
        // The rival's bar keeps the height it had before the second fetch.
        assertEquals(height, bar.getLayoutParams().height);
    }
}
