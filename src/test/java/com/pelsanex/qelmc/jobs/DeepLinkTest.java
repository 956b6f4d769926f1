package com.pelsanex.qelmc.jobs;

import static com.pelsanex.qelmc.jobs.StartSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.ListsShoppingListActivity;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.ScanResultActivity;
import com.pelsanex.qelmc.activities.SelectComparedProductActivity;
import com.pelsanex.qelmc.activities.SelectProductOfFamilyActivity;
import com.pelsanex.qelmc.activities.SelectShopActivity;
import com.pelsanex.qelmc.activities.StartActivity;
import com.pelsanex.qelmc.fragments.AppsFragment;
import com.pelsanex.qelmc.fragments.HomeFragment;
import com.pelsanex.qelmc.fragments.SelectRivalShopFragment;
import com.pelsanex.qelmc.fragments.SelectSectionFragment;
import com.pelsanex.qelmc.model.Concept;
import com.pelsanex.qelmc.util.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Deep links qelmc://HOST?...: StartActivity hands them to MainActivity, which opens the screen. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Starts and tracks activities; close destroys what it started.
     */
    private StartSupport app;

    @Before
    public void setUp() {
        app = new StartSupport();
        app.returningUser(12);
        // The list id the history link test expects in the history screen's extras.
        Preferences.from(RuntimeEnvironment.getApplication()).setHistoryListId(7);
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** What StartActivity started for the link, once it finished in the order started. */
    private List<Intent> follow(String link) {
        // A VIEW intent carrying the link, as a browser or notification would send it.
        StartActivity start = app.start(StartActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        await(start::isFinishing);
        List<Intent> intents = new ArrayList<>();
        // Each popped intent is put at the front, so popping B then A gives [A, B], the start
        // order.
        for (Intent i; (i = shadowOf(start).getNextStartedActivity()) != null; ) intents.add(0, i); // newest first
        app.close(); // a device destroys what finished: its EventBus subscriptions end
        // For every link, the first intent started must target MainActivity.
        assertEquals(MainActivity.class.getName(), intents.get(0).getComponent().getClassName());
        return intents;
    }

    /** MainActivity started with the intent StartActivity made for the link. */
    private MainActivity main(String link) {
        MainActivity main = app.start(MainActivity.class, follow(link).get(0));
        // Runs the work MainActivity posted while handling the link, before the caller inspects
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * The fragment now in the main content frame, or null if none.
     */
    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Pops the latest intent MainActivity started and checks its target.
     */
    private static Intent opened(MainActivity main, Class<?> screen) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The history link opens the history screen over home; a later plain start of the single-task
     * MainActivity must not open it again.
     */
    @Test
    public void historyLinkOpensTheHistoryOfItsType() {
        app.returningUser(78); // without game v2, the start goes straight on to MainActivity
        List<Intent> started = follow("qelmc://history?type=scan");
        // A controller, not just the activity, so the test can deliver new intents later.
        ActivityController<MainActivity> main = app.controller(MainActivity.class, started.get(0));
        Intent history = opened(main.get(), ListsShoppingListActivity.class);
        assertTrue(content(main.get()) instanceof HomeFragment);  // home is under the history
        // The history screen gets list 7 from setup and the type from the link.
        assertEquals(7L, history.getLongExtra("shopping_list_id", -1));
        assertEquals("scan", history.getStringExtra("type"));

        // StartActivity then starts MainActivity plainly: a single-task MainActivity gets it as a new intent
        Intent plain = started.get(1);
        assertEquals(MainActivity.class.getName(), plain.getComponent().getClassName());
        // Read from the manifest, so the newIntent calls below match what a device would deliver.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, launchMode(MainActivity.class));
        main.newIntent(plain);
        shadowOf(Looper.getMainLooper()).idle();
        // The plain intent starts nothing, so history is not opened twice.
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // after a new intent the toolbar still takes each screen's title
        main.newIntent(new Intent().putExtra("start_fragment", "lists"));
        shadowOf(Looper.getMainLooper()).idle();
        // Sent the lists fragment as a new intent, the toolbar shows the lists menu title.
        assertEquals(main.get().getString(R.string.menu_lists), ((Toolbar) main.get().findViewById(R.id.toolbar)).getTitle().toString());
    }

    /**
     * Reads an activity's manifest launch mode; a lookup failure becomes an AssertionError that
     * fails the test.
     */
    private static int launchMode(Class<?> activity) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new android.content.ComponentName(RuntimeEnvironment.getApplication(), activity), 0).launchMode;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Links with no query open fragments in MainActivity; the widget link also passes its type as
     * a fragment argument.
     */
    @Test
    public void linksToFragments() {
        assertTrue(content(main("qelmc://apps")) instanceof AppsFragment);
        assertTrue(content(main("qelmc://comparedProducts")) instanceof SelectSectionFragment);
        assertTrue(content(main("qelmc://biggestGap")) instanceof SelectRivalShopFragment);
        Fragment home = content(main("qelmc://widget?type=thematic"));
        assertTrue(home instanceof HomeFragment);
        assertEquals("thematic", home.getArguments().getString("widgetType"));
    }

    /**
     * Links to other screens leave home in the content frame and pass the query values on as
     * extras.
     */
    @Test
    public void linksToScreensWithTheirExtras() {
        MainActivity fanMain = main("qelmc://fan");
        // The fan link starts an external VIEW on an https address rather than an app screen.
        Intent fan = shadowOf(fanMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fan.getAction());
        assertEquals("https", fan.getData().getScheme());
        assertTrue(content(fanMain) instanceof HomeFragment);  // under the browser, as under each screen below

        MainActivity shopMain = main("qelmc://shopSelect?id=34");
        assertTrue(content(shopMain) instanceof HomeFragment);
        assertEquals(34L, opened(shopMain, SelectShopActivity.class).getLongExtra("shop_id", -1));
        // Without an id, the extra is absent rather than set to a default.
        assertFalse(opened(main("qelmc://shopSelect"), SelectShopActivity.class).hasExtra("shop_id"));
        MainActivity pharma = main("qelmc://pharmaSelect?id=56");
        // pharmaSelect marks MainActivity's own intent, and the picker gets the parapharmacie
        // concept as shop_activity.
        assertTrue(pharma.getIntent().getBooleanExtra("isParapharmacie", false));
        assertTrue(content(pharma) instanceof HomeFragment);
        Intent pharmaPicker = opened(pharma, SelectShopActivity.class);
        assertEquals(56L, pharmaPicker.getLongExtra("shop_id", -1));
        assertEquals(Concept.PARAPHARMACIE, pharmaPicker.getStringExtra("shop_activity"));

        MainActivity scanMain = main("qelmc://scan?ean=3760123400152");
        assertTrue(content(scanMain) instanceof HomeFragment);
        Intent scan = opened(scanMain, ScanResultActivity.class);
        assertEquals("3760123400152", scan.getStringExtra("ean"));
        assertEquals("scan", scan.getStringExtra("scan_mode"));

        // The labels arrive percent-encoded in UTF-8 and come out decoded in the extras.
        MainActivity familyMain = main("qelmc://comparedProducts?r=S02&f=F021&rn=Petit%20d%C3%A9jeuner&fn=C%C3%A9r%C3%A9ales");
        assertTrue(content(familyMain) instanceof HomeFragment);
        Intent family = opened(familyMain, SelectProductOfFamilyActivity.class);
        assertEquals("S02", family.getStringExtra("sectionCode"));
        assertEquals("F021", family.getStringExtra("familyCode"));
        assertEquals("Petit déjeuner", family.getStringExtra("sectionLabel"));
        assertEquals("Céréales", family.getStringExtra("familyLabel"));

        // The rival's lsaId, callsign, city and period map to competitor extras.
        MainActivity gapMain = main("qelmc://biggestGap?concId=501&concCallsign=carrefourMarket&concName=Valmont&periodCode=M1");
        assertTrue(content(gapMain) instanceof HomeFragment);
        Intent gap = opened(gapMain, SelectComparedProductActivity.class);
        assertEquals("501", gap.getStringExtra("competitor_lsaId"));
        assertEquals("carrefourMarket", gap.getStringExtra("competitor_callsign"));
        assertEquals("Valmont", gap.getStringExtra("competitor_city"));
        assertEquals("M1", gap.getStringExtra("competitor_period"));
        // The link carries no family, and the screen is opened with ALL.
        assertEquals("ALL", gap.getStringExtra("family_code"));
    }
}
