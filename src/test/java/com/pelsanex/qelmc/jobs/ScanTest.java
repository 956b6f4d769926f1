/*
 * Drives the scan flow under Robolectric against the test server. Before each test, appStart
 * prepares the app. Activities are started through start, which records each controller so
 * tearDown can destroy it and then log out any player. Results pass between screens by hand: next
 * takes the intent an activity launched, and returnResult feeds a finished activity's result to
 * its starter, so a test must start each screen in the order the app would. waitFor idles the main
 * looper while background work finishes on other threads.
 */
package com.pelsanex.qelmc.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.qelmc.QApplication;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.TestServer;
import com.pelsanex.qelmc.activities.*;
import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.pelsanex.qelmc.fragments.HomeTruthscanFragment;
import com.pelsanex.qelmc.model.*;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.tasks.*;
import com.pelsanex.qelmc.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.function.BooleanSupplier;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

/** Scanning a product: scanner, typed code, result screen and what it leads to. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * EAN used by the typed-code test, the daily-limit scan and the widget test.
     */
    static final String SPAGHETTI = "3760123400152";
    /**
     * Every controller built by start, in start order; tearDown walks this list so no activity
     * outlives its test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private Application app;

    /** The app's start in a fresh process, as StartActivity does it: time sync, game status, shops, shop 12 selected. */
    static Application appStart() throws Exception {
        // Its return value is dropped; the call comes before anything below that talks to the
        // server.
        TestServer.get();
        Application app = RuntimeEnvironment.getApplication();
        EZAuthClient.sharedInstance().setup(DeviceSpec.getDeviceId(app), "ANDROID", "35", "4.6.7", "test", QApplication.userAgent, "QELMC");
        Preferences prefs = Preferences.from(app);
        // Asks the server whether game v2 is on for shop 12 and stores that flag, so screens read
        // the value a real start would leave.
        prefs.setGameV2Enabled(EZAuthClient.sharedInstance().enabled("QELMC", "12").getGameV2Enabled());
        // Syncs the shop list before a shop is chosen from it below.
        new GetShopsListTask(app).run();
        prefs.setSelectedShop(12, "101");
        prefs.setSelectedShopLsaId("12");
        return app;
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible. The
     * controller is then recorded so tearDown destroys it. The method is static so showResult can
     * pass in the test's own list.
     */
    static <T extends Activity> T start(List<ActivityController<?>> started, Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
    }

    /**
     * Polls the condition and idles the main looper between checks so callbacks posted by
     * background work can run. The 10 000 ms limit is checked only while the condition is still
     * false, and the test fails with "timed out" once it passes.
     */
    static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The 20 ms sleep gives background threads time to progress; an interrupt becomes an
            // unchecked failure.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /**
     * Each call consumes one launched intent, so two calls in a row read two different launches.
     * The target is compared by full class name.
     */
    static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), i);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Intent for tests that open the result screen directly, skipping the scanner: the code goes
     * under "ean", with "scan" as the mode.
     */
    static Intent scanIntent(String ean) {
        return new Intent().putExtra("ean", ean).putExtra("scan_mode", "scan");
    }

    /** The result screen, once it shows the product. */
    static ListView showResult(List<ActivityController<?>> started, Intent intent) {
        // The adapter is null until the result is shown, so waitFor loops until it is set.
        ListView list = start(started, ScanResultActivity.class, intent).findViewById(R.id.scanresult_list);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts with shops synced and shop 12 selected.
        app = appStart();
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy run in that lifecycle order on each started screen. The logout
        // keeps a session from leaking into the next test.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        if (EZPlayer.instance().isLoggedIn()) EZPlayer.instance().logoutSessionPlayer(Preferences.from(app));
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        return start(started, cls, intent);
    }

    /** Hands a finished activity's result to the one that started it. */
    private static void returnResult(Activity from, Activity to, Intent request) {
        // The sender must already have called finish(). Its result code and intent are then
        // delivered to the receiver as the reply to the given request intent.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static void clickNavbarScan(Activity a) {
        // The button is looked up inside the navbar, so a scan_button elsewhere in the layout is
        // not the one clicked.
        a.findViewById(R.id.navbar_view).findViewById(R.id.scan_button).performClick();
    }

    /**
     * The confirm control is the second child of the code field's parent; reordering that group
     * would make this click the wrong view.
     */
    private static ScanManualEntryActivity typeCode(ScanManualEntryActivity entry, String code) {
        TextView codeText = entry.findViewById(R.id.code_text);
        codeText.setText(code);
        ((ViewGroup) codeText.getParent()).getChildAt(1).performClick();  // confirm
        // Idling runs the work the click posted, such as showing an error dialog or finishing.
        shadowOf(Looper.getMainLooper()).idle();
        return entry;
    }

    /**
     * Path: main, then the scanner, then typed entry, where an empty code is refused first. The
     * results are relayed back to main, which opens the result screen. The test then checks the
     * header, the competitor rows, the history entry, Up and the add-to-list dialog.
     */
    @Test
    public void typedCodeShowsPricesIsSavedAndAddedToAList() {
        MainActivity main = start(MainActivity.class, null);
        clickNavbarScan(main);
        Intent toScan = next(main, QelmcScanActivity.class);
        QelmcScanActivity scan = start(QelmcScanActivity.class, toScan);
        clickNavbarScan(scan);  // in the scanner: type the code
        Intent toEntry = next(scan, ScanManualEntryActivity.class);
        ScanManualEntryActivity entry = typeCode(start(ScanManualEntryActivity.class, toEntry), "");
        assertFalse(entry.isFinishing());  // an empty code is refused
        assertEquals(app.getString(R.string.error_invalidbarcode), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The same entry screen takes the valid code. Its result goes to the scanner, and the
        // scanner's result then goes to main, which starts the result screen.
        returnResult(typeCode(entry, SPAGHETTI), scan, toEntry);
        returnResult(scan, main, toScan);
        ListView list = showResult(started, next(main, ScanResultActivity.class));

        // Row 0 is the product header. getView with no convertView builds a fresh view to read
        // from.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("Spaghetti n°5 500 g", ((TextView) header.findViewById(R.id.label_text)).getText().toString());
        assertEquals("Hyper Valmont", ((TextView) header.findViewById(R.id.localshop_text)).getText().toString());
        // the main shop type's brand beside the shop's name
        assertEquals(app.getString(R.string.app_eleclerc), ((TextView) header.findViewById(R.id.eleclerc_text)).getText().toString());
        assertEquals(R.drawable.concept_logo_hyper, shadowOf(((ImageView) header.findViewById(R.id.eleclerc_image)).getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.scan_result_identical), ((TextView) header.findViewById(R.id.resulttype_text)).getText().toString());
        // the shop's two competitors below the product
        assertEquals(3, list.getCount());
        // Rows 1 and 2 are competitor prices, read back as model objects rather than views.
        assertEquals("carrefourMarket", ((SavedScan.CompetitorPrice) list.getItemAtPosition(1)).getCallsign());
        assertEquals(1.29f, ((SavedScan.CompetitorPrice) list.getItemAtPosition(2)).getPriceFloat(), 0.001f);
        // Scanning saved an entry in the history list, whose id is kept in the preferences. get()
        // returns one matching entry, and fillFromDb loads its SavedScan so the EAN can be
        // compared.
        DatabaseCompartment db = CupboardFactory.cupboard().withDatabase(CupboardDbHelper.from(app));
        ShoppingList.ShoppingListEntry saved = db.query(ShoppingList.ShoppingListEntry.class).withSelection("shoppingListId = ?",
                String.valueOf(Preferences.from(app).getHistoryListId())).get();
        assertEquals(SPAGHETTI, ShoppingList.ShoppingListEntry.fillFromDb(db, saved).getSavedScan().getEan());
        assertTrue(shadowOf((Activity) list.getContext()).clickMenuItem(android.R.id.home));  // Up leads to its parent

        // add to a list: opening the dialog twice gives one default list, which gets the product
        header.findViewById(R.id.add_button).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        header.findViewById(R.id.add_button).performClick();
        // Idles so the second dialog is built before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_product_button).performClick();
        List<ShoppingList> lists = db.query(ShoppingList.class).list();
        // lists.get(1) relies on the query returning history first and the new default list
        // second. Exactly one entry must land in the default list.
        assertEquals(2, lists.size());  // history and the default list
        assertEquals(app.getString(R.string.default_list_name), lists.get(1).getName());
        assertEquals(1, db.query(ShoppingList.ShoppingListEntry.class).withSelection("shoppingListId = ?", lists.get(1).getID().toString()).list().size());
    }

    /**
     * Each case opens its own result screen from scanIntent alone; the last one logs a player in
     * first.
     */
    @Test
    public void unpricedSimilarAndOverTheDailyLimitResults() {
        // shop 12 doesn't price it, its rivals do: a missing own price shows no gap
        ListView list = showResult(started, scanIntent("3760555500123"));
        assertEquals(app.getString(R.string.scan_result_notavailable), resultText(list));
        // Row 1 is a competitor. With no own price to compare against, its difference text reads
        // +0.0%.
        assertEquals("+0.0%", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.price_diff_text)).getText().toString());
        // no rival of shop 12 has the apricot jam; Grand Panier has one marked similar to it
        list = showResult(started, scanIntent("3760555500369"));
        assertEquals(app.getString(R.string.scan_result_similar), resultText(list));
        // The similar product's price fills row 1.
        assertEquals(2.65f, ((SavedScan.CompetitorPrice) list.getItemAtPosition(1)).getPriceFloat(), 0.001f);
        // neither shop 12 nor its rivals price the screen wash
        list = showResult(started, scanIntent("3760314100281"));
        assertEquals(app.getString(R.string.scan_result_notavailable), resultText(list));
        // With no price anywhere, the header shows its no-comparison text.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.no_comparison_text).getVisibility());
        // Rémi has made today's scans already
        EZPlayer.instance().loginSessionPlayer(EZAuthClient.sharedInstance().loginWithEmail("remi@example.com", "remi1234", "12"), Preferences.from(app));
        assertEquals(app.getString(R.string.game_maxpoint_scantitle), resultText(showResult(started, scanIntent(SPAGHETTI))));
    }

    /**
     * Result-type label of a freshly built header view (row 0).
     */
    private static String resultText(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.resulttype_text)).getText().toString();
    }

    /**
     * The scanner's answer is simulated as an OK result with a "contents" extra, which main turns
     * into a result-screen intent. For an unknown code, the dialog's OK finishes the result screen
     * with result_found false, and main reopens the scanner. A product with a page finishes
     * straight into the web view.
     */
    @Test
    public void unknownEanSaysNotFoundAndTheScannerReopensAProductWithUrlOpensItsPage() {
        MainActivity main = start(MainActivity.class, null);
        clickNavbarScan(main);
        shadowOf(main).receiveResult(next(main, QelmcScanActivity.class), Activity.RESULT_OK, new Intent().putExtra("contents", "3760000000000"));
        Intent toResult = next(main, ScanResultActivity.class);
        ScanResultActivity result = start(ScanResultActivity.class, toResult);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_productnotfound), shadowOf(notFound).getMessage());
        notFound.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The extra defaults to true, so a missing extra also fails this check.
        assertFalse(shadowOf(result).getResultIntent().getBooleanExtra("ScanResultActivity.result_found", true));
        returnResult(result, main, toResult);
        // Main reacts to the not-found result by starting the scanner again.
        next(main, QelmcScanActivity.class);

        ScanResultActivity withUrl = start(ScanResultActivity.class, scanIntent("3760999900176"));
        // This screen finishes itself after launching the page, so finishing marks that the launch
        // happened.
        waitFor(withUrl::isFinishing);
        Intent page = next(withUrl, ProductScanWebviewActivity.class);
        assertEquals("http://localhost:8089/page/coffret-degustation", page.getStringExtra("url"));
        start(ProductScanWebviewActivity.class, page);
    }

    @Test
    public void truthScanWidgetScanReachesTheScanLoop() {
        MainActivity main = start(MainActivity.class, null);
        // commitNow attaches the fragment synchronously, so its scan button can be found on the
        // next line.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                HomeTruthscanFragment.build(new TruthscanWidget(SPAGHETTI, "Spaghetti", "MN", "carrefourMarket", 5), "")).commitNow();
        main.findViewById(R.id.content_frame).findViewById(R.id.scan_button).performClick();
        shadowOf(main).receiveResult(next(main, QelmcScanActivity.class), Activity.RESULT_OK, new Intent().putExtra("contents", SPAGHETTI));
        // The code the widget's scan returned reaches the result screen under "ean".
        assertEquals(SPAGHETTI, next(main, ScanResultActivity.class).getStringExtra("ean"));
    }
}
