/*
 * Exercises the concept-shop features under Robolectric: the drawer list of nearby concept shops
 * and the catalogue walk under one, the background choice of a shop per concept, and picking a
 * concept's shop from the sections header. Setup grants fine location and fixes the last GPS
 * position, so location-dependent code sees the same place in every test. CatalogueScreens owns
 * the started activities and the stub server and is destroyed after each test. The task test runs
 * CheckConceptsTask directly, first without a location and then with one, and reads the results
 * back from Preferences.
 */
package com.pelsanex.qelmc.jobs;

import static com.pelsanex.qelmc.jobs.CatalogueScreens.clickLast;
import static com.pelsanex.qelmc.jobs.CatalogueScreens.texts;
import static com.pelsanex.qelmc.jobs.ScanTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.SubMenu;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.navigation.NavigationView;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.ScanResultActivity;
import com.pelsanex.qelmc.activities.SelectConceptFamilyActivity;
import com.pelsanex.qelmc.activities.SelectConceptProductOfFamilyActivity;
import com.pelsanex.qelmc.activities.SelectConceptSectionActivity;
import com.pelsanex.qelmc.activities.SelectShopActivity;
import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.pelsanex.qelmc.model.Concept;
import com.pelsanex.qelmc.tasks.CheckConceptsTask;
import com.pelsanex.qelmc.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

/** Concept shops near the device, their sections, families and products, and a shop of a concept. */
@RunWith(RobolectricTestRunner.class)
public class ConceptShopsTest {

    /**
     * Owns the activities started in a test and the stub server, whose registrations the last test
     * reads.
     */
    private CatalogueScreens screens;
    private Application app;
    private Preferences prefs;

    @Before
    public void chooseShopNearRivebelle() {
        screens = new CatalogueScreens();
        app = RuntimeEnvironment.getApplication();
        // Where the chosen shop and the per-concept shop choices are read back.
        prefs = Preferences.from(app);
        // Granted so the app may read the last known fix set next.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The same coordinates the task test passes to CheckConceptsTask.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(47.2180, -1.5540));
    }

    @After
    public void destroy() {
        screens.destroy();
    }

    /**
     * The drawer lists nearby concept shops; choosing the second leads through its sections,
     * families and products to a comparison.
     */
    @Test
    public void nearbyConceptInTheDrawerOpensItsProducts() {
        MainActivity main = screens.start(MainActivity.class, new Intent());
        SubMenu shops = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.menu_shops).getSubMenu();
        // The submenu fills asynchronously, so the titles are read only once exactly two entries
        // exist.
        waitFor(() -> shops.size() == 2);
        assertEquals("ExampleShop - Hyper Valmont", shops.getItem(0).getTitle().toString());
        assertEquals("Brico - Super Rivebelle", shops.getItem(1).getTitle().toString());
        ((MenuBuilder) shops).performItemAction(shops.getItem(1), 0);
        // Runs the work the menu action posted, so the started activity is recorded.
        shadowOf(Looper.getMainLooper()).idle();

        // The sections screen is given whatever intent MainActivity started, and is titled with
        // the concept's name.
        Activity sections = screens.start(SelectConceptSectionActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("Brico", sections.getTitle().toString());
        Activity families = screens.start(SelectConceptFamilyActivity.class, clickLast(sections, sections.findViewById(R.id.list_sections)));
        Activity products = screens.start(SelectConceptProductOfFamilyActivity.class, clickLast(families, families.findViewById(R.id.list_families)));
        ScanResultActivity result = screens.start(ScanResultActivity.class, clickLast(products, products.findViewById(R.id.grid_productsoffamily)));
        // Concept products open the result in the comparable-products mode too.
        assertEquals("comparablesProducts", result.getIntent().getStringExtra("scan_mode"));

        ListView list = result.findViewById(R.id.scanresult_list);
        waitFor(() -> list.getAdapter() != null);
        String shown = texts(list.getAdapter().getView(0, null, list));
        assertTrue(shown, shown.contains("Coffret tournevis 6 pièces|") && shown.contains("Brico|Super Rivebelle|") && shown.contains("12.90 €|"));
    }

    /**
     * The task fills only concepts with no choice yet, and leaves null those with no shop in
     * range.
     */
    @Test
    public void theNearestConceptWithin50KmIsChosenOnlyWhereNoneIs() {
        // A preset choice the task must keep, even with no matching shop in the data.
        prefs.setSelectedConceptLsaId(Concept.JARDIN, "9999");
        // no location: around the selected shop (Valmont)
        new CheckConceptsTask(app, null).run();
        assertEquals("9012", prefs.getSelectedConceptLsaId(Concept.PARAPHARMACIE));
        assertEquals("9999", prefs.getSelectedConceptLsaId(Concept.JARDIN));
        assertNull(prefs.getSelectedConceptLsaId(Concept.BRICO));
        assertNull(prefs.getSelectedConceptLsaId(Concept.AUTO));

        // With the device position, the concept with no shop near the selected shop now gets 9034,
        // while earlier choices stay.
        new CheckConceptsTask(app, at(47.2180, -1.5540)).run();
        assertEquals("9034", prefs.getSelectedConceptLsaId(Concept.BRICO));
        assertEquals("9012", prefs.getSelectedConceptLsaId(Concept.PARAPHARMACIE));
        // Auto has no shop in range from either position.
        assertNull(prefs.getSelectedConceptLsaId(Concept.AUTO));
    }

    @Test
    public void aShopOfTheConceptIsChosenWithoutChangingTheSelectedShop() {
        // The concept is read from the local database by its lsaId and passed whole as the
        // "concept" extra.
        SQLiteDatabase db = CupboardDbHelper.from(app);
        Concept brico = CupboardFactory.cupboard().withDatabase(db).query(Concept.class).withSelection("lsaId = ?", "9034").get();
        db.close();
        Activity sections = screens.start(SelectConceptSectionActivity.class, new Intent(app, SelectConceptSectionActivity.class).putExtra("concept", brico));
        // The header with the shop change shows once the sections have loaded.
        waitFor(() -> sections.findViewById(R.id.change_shop_layout) != null);
        // Opens the shop picker for a result.
        sections.findViewById(R.id.change_shop_layout).performClick();
        Intent pick = shadowOf(sections).getNextStartedActivityForResult().intent;
        // The concept code goes as shop_activity, and the picker then lists a single shop.
        assertEquals(Concept.BRICO, pick.getStringExtra("shop_activity"));

        SelectShopActivity picker = screens.start(SelectShopActivity.class, pick);
        ListView list = picker.findViewById(R.id.shops_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // Choosing it sets the concept's shop, while the selected shop's id and lsaId stay 12.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("9034", prefs.getSelectedConceptLsaId(Concept.BRICO));
        assertEquals(Long.valueOf(12), prefs.getSelectedShopId());
        assertEquals("12", prefs.getSelectedShopLsaId());
        // The registration is sent in the background, so the test waits until the server holds
        // exactly ["12"] for this key.
        waitFor(() -> List.of("12").equals(screens.server.registrations().get("a1b2c3d4e5f60718")));
    }

    /**
     * A GPS-provider location with only latitude and longitude set.
     */
    private static Location at(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }
}
