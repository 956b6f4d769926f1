/*
 * Robolectric tests of the scan history. Saved scans are made by opening and then closing result
 * screens, and the history screen, reached from the main screen's navbar, is checked for its tab
 * title, the count in each tab and reopening a scan by its id. Each screen a test starts is kept
 * in started so tearDown can end whatever is still running. Helpers that close a screen early take
 * it out of that list first. The last test checks that with nothing saved, the navbar shows an
 * error instead of starting a screen.
 */
package com.pelsanex.qelmc.jobs;

import static com.pelsanex.qelmc.jobs.ScanTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.*;
import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.pelsanex.qelmc.model.SavedScan;
import com.pelsanex.qelmc.model.Shop;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;

import nl.qbusict.cupboard.CupboardFactory;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Scan history: the history list's tabs show the saved scans; one opens its result again. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Controllers of the screens still running, in start order, so the last entry is the most
     * recently started screen.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = appStart();
    }

    @After
    public void tearDown() {
        // Ends the lifecycle of each screen still listed, so no screen carries over into the next
        // test.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    /** A scan whose result screen is then left (a paused screen takes no events). */
    private void scan(String ean) {
        showResult(started, scanIntent(ean));
        // The result screen's controller is the last one in started, so it is removed from the
        // list as its lifecycle ends here; tearDown then does not end it a second time.
        started.remove(started.size() - 1).pause().stop().destroy();
    }

    private ListsShoppingListActivity openHistory(Activity from) {
        // The history screen is built from the intent the previous screen started, so the caller
        // must have triggered that start first.
        ListsShoppingListActivity history = start(started, ListsShoppingListActivity.class, next(from, ListsShoppingListActivity.class));
        ViewPager pager = history.findViewById(R.id.lists_pager);
        // The pager's adapter is awaited and the main looper idled so the tab fragments have views
        // before tab() reads them.
        waitFor(() -> pager.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return history;
    }

    /**
     * Reads the products list inside the fragment the pager adapter gives for that position; that
     * fragment's view must already exist, which openHistory's idle provides.
     */
    private static StickyListHeadersListView tab(ListsShoppingListActivity history, int position) {
        ViewPager pager = history.findViewById(R.id.lists_pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView().findViewById(R.id.products_list);
    }

    @Test
    public void tabsListSavedScansAndOneOpensAgain() {
        scan(SPAGHETTI);  // priced at the selected shop: comparable
        scan("3760314100281");  // no price at the selected shop: other
        MainActivity main = start(started, MainActivity.class, null);
        // The history button is clicked on the main screen, and openHistory then builds the
        // history screen from the intent this click started.
        main.findViewById(R.id.navbar_view).findViewById(R.id.historynav_button).performClick();
        ListsShoppingListActivity history = openHistory(main);
        assertEquals(app.getString(R.string.lists_comparable), ((TabLayout) history.findViewById(R.id.tab_layout)).getTabAt(0).getText());
        StickyListHeadersListView comparable = tab(history, 0), others = tab(history, 1);
        // One scan in each tab: the spaghetti in comparable and the unpriced product in others.
        assertEquals(1, comparable.getAdapter().getCount());
        assertEquals(1, others.getAdapter().getCount());
        assertEquals("Liquide lave-glace 5 L", ((SavedScan) others.getAdapter().getItem(0)).getLabel());

        // Clicking the first row of the comparable tab reopens that saved scan; the intent carries
        // the saved scan's id, which must be positive.
        comparable.getWrappedList().performItemClick(comparable.getWrappedList().getChildAt(0), 0, 0);
        Intent again = next(history, ScanResultActivity.class);
        assertTrue(again.getLongExtra("saved_scan_id", -1) > 0);
        ListView list = showResult(started, again);
        assertEquals("Spaghetti n°5 500 g", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.label_text)).getText().toString());
        assertEquals(3, list.getCount());  // with the two competitor prices

        // another scan from there: back in the history, its list shows it
        started.remove(started.size() - 1).pause().stop().destroy();
        // With the reopened result removed, the last controller is the history screen again.
        ActivityController<?> historyScreen = started.get(started.size() - 1);
        // The history screen is paused during the scan and resumed afterwards, and the wait below
        // expects tab 0 to go from 1 to 2 entries once it is back.
        historyScreen.pause();
        scan("3760123400220");
        historyScreen.resume();
        // Polls until the comparable tab holds both priced scans, the spaghetti and this one.
        waitFor(() -> tab(history, 0).getAdapter().getCount() == 2);
    }

    @Test
    public void aSavedScanWhoseShopLeftTheShopListOpensAgain() {
        scan("3760123400220");  // at the selected shop
        SQLiteDatabase db = CupboardDbHelper.from(app);
        // Only one scan was saved, so get() returns it.
        SavedScan saved = CupboardFactory.cupboard().withDatabase(db).query(SavedScan.class).get();
        // Deletes the shop the saved scan was taken at, so the scan now refers to a shop id with
        // no row.
        CupboardFactory.cupboard().withDatabase(db).delete(Shop.class, saved.getShopId());
        db.close();
        // Reopens the saved scan by its id alone, the same extra a history click sets.
        ListView list = showResult(started, new Intent().putExtra("saved_scan_id", saved.getID()));
        View row = list.getAdapter().getView(0, null, list);
        // The row still renders without its shop, and the availability text stays hidden.
        assertEquals(View.GONE, row.findViewById(R.id.product_available_around_me_textview).getVisibility());
    }

    @Test
    public void withNoHistoryYetTheNavbarSaysSo() {
        MainActivity main = start(started, MainActivity.class, null);
        main.findViewById(R.id.navbar_view).findViewById(R.id.historynav_button).performClick();
        // Idles so the click's outcome, the alert, is in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // No screen starts; only the no-history message is shown.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(app.getString(R.string.error_nohistory), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
