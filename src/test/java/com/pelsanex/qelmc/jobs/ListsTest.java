/*
 * Robolectric tests of shopping lists. Products get into lists by scanning and pressing the result
 * screen's add button, then the lists screen inside MainActivity is driven through its list view,
 * its menu and its dialogs. The main test covers predefined lists and their products, creating a
 * list, opening the default list, removing a product from one tab, and deleting a list after first
 * declining and then confirming the prompt, and it checks the database along the way. Started
 * screens are kept in started and ended in tearDown. The other tests check that an empty list does
 * not open and that a full list placed after an empty one keeps its count and opens.
 */
package com.pelsanex.qelmc.jobs;

import static com.pelsanex.qelmc.jobs.ScanTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.*;
import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.pelsanex.qelmc.model.*;
import com.pelsanex.qelmc.util.Preferences;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Shopping lists: predefined lists and their products, create, open, remove a product, delete. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Controllers of the started screens in start order; helpers remove a screen here when they
     * end it themselves.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = appStart();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    /** Scans a product and adds it with the result screen's add button to the list the dialog offers first. */
    private void scanAndAdd(String ean) {
        ListView list = showResult(started, scanIntent(ean));
        // Row 0 of the result list is the scanned product; its add button opens a dialog whose own
        // add button puts the product into the list offered first.
        list.getAdapter().getView(0, null, list).findViewById(R.id.add_button).performClick();
        // Idles so the dialog is showing before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_product_button).performClick();
        // The result screen is ended and dropped from started so tearDown does not end it again.
        started.remove(started.size() - 1).pause().stop().destroy();
    }

    private static ListView lists(MainActivity main) {
        // Idles so the lists fragment gets attached, then polls until the list has an adapter and
        // is visible.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.lists_list);
        waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * Finds a row by name among user lists and predefined lists alike. Rows of any other type are
     * skipped, and -1 means not found, which the deletion check at the end relies on.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof ShoppingList && name.equals(((ShoppingList) o).getName())
                    || o instanceof PredefinedList && name.equals(((PredefinedList) o).getName())) return i;
        }
        return -1;
    }

    private static void click(ListView list, int position) {
        // Fires an item click with a freshly built row view and the adapter's id, as a tap on that
        // row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /**
     * Reads the products list inside the fragment the pager adapter gives for that position; the
     * fragment's view must already exist.
     */
    private static StickyListHeadersListView tab(ListsShoppingListActivity open, int position) {
        ViewPager pager = open.findViewById(R.id.lists_pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView().findViewById(R.id.products_list);
    }

    @Test
    public void predefinedListsAndCreateOpenRemoveProductDelete() {
        scanAndAdd(SPAGHETTI);  // comparable
        scanAndAdd("3760314100281");  // other (no price at the shop)
        MainActivity main = start(started, MainActivity.class, null);
        // The navbar's list button shows the lists on the main screen itself, and lists() waits
        // until they are visible.
        main.findViewById(R.id.navbar_view).findViewById(R.id.listnav_button).performClick();
        ListView list = lists(main);
        assertTrue(position(list, "Placard de la semaine") >= 0);
        click(list, position(list, "Petit déjeuner"));
        ListsPredefinedListActivity predefined = start(started, ListsPredefinedListActivity.class, next(main, ListsPredefinedListActivity.class));
        ListView products = predefined.findViewById(R.id.lists_products);
        // Position 1 is the first product, because position 0 is the header.
        assertEquals("3760456700134", ((PredefinedList.PredefinedProduct) products.getItemAtPosition(1)).getEan());
        assertEquals(5, products.getCount());  // header and 4 products

        // Creates Courses now; it is deleted at the end of the test.
        createList(main, list, "Courses");

        // The default list holds both scanned products, split across a comparable tab and an
        // others tab.
        click(list, position(list, app.getString(R.string.default_list_name)));
        ListsShoppingListActivity open = start(started, ListsShoppingListActivity.class, next(main, ListsShoppingListActivity.class));
        ViewPager pager = open.findViewById(R.id.lists_pager);
        waitFor(() -> pager.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        StickyListHeadersListView comparable = tab(open, 0), others = tab(open, 1);
        // The others tab must be current, with the looper idled, before the context menu of its
        // first row can be opened.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        others.getWrappedList().showContextMenuForChild(others.getWrappedList().getChildAt(0));
        // Item 0 of the context menu is remove.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);  // remove
        shadowOf(Looper.getMainLooper()).idle();
        // Others is now empty, while comparable still has the spaghetti.
        assertEquals(0, others.getAdapter().getCount());
        assertEquals(1, comparable.getAdapter().getCount());
        // gone from this list only: the history keeps both scans
        DatabaseCompartment db = CupboardFactory.cupboard().withDatabase(CupboardDbHelper.from(app));
        // The opened list, whose id comes from its intent, is left with one entry.
        assertEquals(1, db.query(ShoppingList.ShoppingListEntry.class).withSelection("shoppingListId = ?", String.valueOf(open.getIntent().getLongExtra("shopping_list_id", 0))).list().size());
        // The history list, whose id is kept in preferences, still has both entries.
        assertEquals(2, db.query(ShoppingList.ShoppingListEntry.class).withSelection("shoppingListId = ?", String.valueOf(Preferences.from(app).getHistoryListId())).list().size());

        longClickAndAnswer(list, "Courses", AlertDialog.BUTTON_NEUTRAL);  // no: kept
        assertTrue(position(list, "Courses") >= 0);
        // Positive confirms the deletion. The row goes only when the list reloads, so the check
        // polls.
        longClickAndAnswer(list, "Courses", AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> position(list, "Courses") < 0);
    }

    /** The lists screen's menu: new list. */
    private static void createList(MainActivity main, ListView list, String name) {
        // Opens the new list dialog from the menu, finds it by its dialog tag in the framework
        // fragment manager, fills in the name and confirms; it returns once the list shows that
        // name.
        shadowOf(main).clickMenuItem(R.id.menu_add_new_list);
        shadowOf(Looper.getMainLooper()).idle();
        View add = ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("dialog")).getView();
        ((TextView) add.findViewById(R.id.list_name_edit)).setText(name);
        add.findViewById(R.id.add_list_button).performClick();
        waitFor(() -> position(list, name) >= 0);
    }

    private static void longClickAndAnswer(ListView list, String name, int button) {
        // Calls the long-click listener directly with a null view, which is enough to show the
        // removal prompt; the message check makes sure the expected dialog is the one answered.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, name), 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getContext().getString(R.string.lists_removelist), shadowOf(confirm).getMessage());
        confirm.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anEmptyListDoesNotOpen() {
        // start_fragment lists opens the lists screen directly, without the navbar.
        MainActivity main = start(started, MainActivity.class, new Intent().putExtra("start_fragment", "lists"));
        ListView list = lists(main);
        createList(main, list, "Courses");
        click(list, position(list, "Courses"));
        // Clicking the new, empty list starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aListAfterAnEmptyOneKeepsItsCountAndOpens() {
        scanAndAdd(SPAGHETTI);  // fills the history and the list the dialog offers
        DatabaseCompartment db = CupboardFactory.cupboard().withDatabase(CupboardDbHelper.from(app));
        // An empty list put in just before the full one.
        db.put(new ShoppingList("Vide"));
        // put returns the new row's id, which the entry below refers to.
        long full = db.put(new ShoppingList("Pleine"));
        // Reuses the saved scan of the entry the add made, so the new entry refers to a real scan.
        SavedScan scan = db.query(ShoppingList.ShoppingListEntry.class).get().getSavedScan();
        db.put(new ShoppingList.ShoppingListEntry(full, scan, new Date()));
        MainActivity main = start(started, MainActivity.class, new Intent().putExtra("start_fragment", "lists"));
        ListView list = lists(main);
        waitFor(() -> position(list, "Pleine") >= 0);
        // The row after the empty list still counts its one product.
        assertEquals(1, ((ShoppingList) list.getItemAtPosition(position(list, "Pleine"))).getProductsCount());
        click(list, position(list, "Pleine"));
        // next checks that the click started the list screen.
        next(main, ListsShoppingListActivity.class);
    }
}
