/*
 * Robolectric tests of the home screen. Each test starts MainActivity through a StartSupport set
 * up as a returning user of shop 12, after setting the blue ticket game preference, which decides
 * whether the carousel opens with the game info page. The carousel is checked page by page for its
 * fragment class and for the screen each widget starts, read back from the next started intent.
 * The highlighted sections and the comparison widget's links are checked the same way. Other tests
 * cover a deep link choosing the shown widget, the timed turn to the next page, and the logo page
 * for a shop with no widget.
 */
package com.pelsanex.qelmc.jobs;

import static com.pelsanex.qelmc.jobs.StartSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelsanex.blueticket.activities.BlueTicketGameInfoActivity;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.InfoConditionsActivity;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.QelmcScanActivity;
import com.pelsanex.qelmc.activities.SelectFamilyActivity;
import com.pelsanex.qelmc.fragments.BlueTicketGameInfoFragment;
import com.pelsanex.qelmc.fragments.HomeComparasionFragment;
import com.pelsanex.qelmc.fragments.HomeImageFragment;
import com.pelsanex.qelmc.fragments.HomeLogoFragment;
import com.pelsanex.qelmc.fragments.HomeRetortFragment;
import com.pelsanex.qelmc.fragments.HomeThematicFragment;
import com.pelsanex.qelmc.fragments.HomeTruthscanFragment;
import com.pelsanex.qelmc.fragments.HomeWebviewFragment;
import com.pelsanex.qelmc.fragments.SelectSectionFragment;
import com.pelsanex.qelmc.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Home: the widget carousel of the chosen shop and the highlighted sections. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Harness that starts screens and holds the stub server; a new one for each test, closed in
     * tearDown.
     */
    private StartSupport app;

    @Before
    public void setUp() {
        app = new StartSupport();
        // Shop 12 is the shop whose seven pages the first test expects.
        app.returningUser(12);
    }

    @After
    public void tearDown() {
        app.close();
    }

    private MainActivity home(boolean blueTicketGame, Intent intent) {
        // Set before the activity starts. With it on, the carousel's first page is the game info
        // fragment, which shifts every widget one place to the right.
        Preferences.from(RuntimeEnvironment.getApplication()).setGameV4Enabled(blueTicketGame);
        return app.start(MainActivity.class, intent);
    }

    private static Fragment page(ViewPager pager, int i) {
        // Moves to the page without animation and idles the looper so the page is set up before
        // its fragment is taken from the adapter.
        pager.setCurrentItem(i, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (Fragment) pager.getAdapter().instantiateItem(pager, i);
    }

    private static Intent next(MainActivity main, Class<?> screen) {
        // Takes the next started intent and checks that it targets the given screen. Taking it
        // consumes it, so each later check sees only the next click's intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void eachWidgetAndHighlightedSectionLeadsWhereItSays() {
        MainActivity main = home(true, new Intent());
        ViewPager pager = main.findViewById(R.id.pager);
        await(() -> pager.getAdapter() != null);
        // Page order for shop 12 with the game on: game info first, then six widgets.
        Class<?>[] pages = {BlueTicketGameInfoFragment.class, HomeComparasionFragment.class, HomeTruthscanFragment.class,
                HomeRetortFragment.class, HomeThematicFragment.class, HomeImageFragment.class, HomeWebviewFragment.class};
        assertEquals(pages.length, pager.getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) assertEquals(pages[i], page(pager, i).getClass());

        page(pager, 0).getView().findViewById(R.id.next_button).performClick();
        next(main, BlueTicketGameInfoActivity.class);
        page(pager, 2).getView().findViewById(R.id.scan_button).performClick();
        next(main, QelmcScanActivity.class);
        page(pager, 3).getView().findViewById(R.id.cgulink_text).performClick();
        next(main, InfoConditionsActivity.class);
        // The thematic widget's whole view is its click target, and it opens section S02.
        page(pager, 4).getView().performClick();
        assertEquals("S02", next(main, SelectFamilyActivity.class).getStringExtra("sectionCode"));
        // The web view widget starts nothing to check; its label text shows the shop name.
        assertEquals("Hyper Valmont", ((TextView) page(pager, 6).getView().findViewById(R.id.label_text)).getText().toString());

        RecyclerView sections = main.findViewById(R.id.highlighted_sections_list);
        // Waits for the adapter and two bound rows; the second row, like the thematic widget,
        // leads to section S02.
        await(() -> sections.getAdapter() != null && sections.getChildCount() == 2);
        sections.getChildAt(1).performClick();
        assertEquals("S02", next(main, SelectFamilyActivity.class).getStringExtra("sectionCode"));

        View comparison = page(pager, 1).getView();
        comparison.findViewById(R.id.legallink_text).performClick();
        // The legal link opens a page on the stub server at the path for shop 12; the expected
        // base URL has localhost in place of 127.0.0.1.
        assertEquals(app.server.baseUrl().replace("127.0.0.1", "localhost") + "/page/verification-12",
                shadowOf(main).getNextStartedActivity().getDataString());
        // The comparison header starts no screen; it puts the section picker fragment into the
        // content frame.
        comparison.findViewById(R.id.header_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SelectSectionFragment);
    }

    @Test
    public void theWidgetOfADeepLinkIsTheOneShown() {
        // With the game off, the pages shift down one place: the thematic widget, index 4 in the
        // first test, is index 3 here, and the deep link makes it the current page.
        MainActivity main = home(false, new Intent().putExtra("start_fragment", "widget").putExtra("widgetType", "thematic"));
        ViewPager pager = main.findViewById(R.id.pager);
        await(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void theCarouselTurnsFromItsFirstPage() {
        MainActivity main = home(false, new Intent());
        ViewPager pager = main.findViewById(R.id.pager);
        await(() -> pager.getAdapter() != null);
        // Ten seconds of simulated time on the main looper cover the first widget's display time,
        // so the carousel moves from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));  // the first widget's time
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void withoutWidgetsOrGameTheLogoShows() {
        // A shop whose data has no widget, so the carousel can only fall back to the logo.
        app.returningUser(78); // the data gives that shop no widget
        MainActivity main = home(false, new Intent());
        ViewPager pager = main.findViewById(R.id.pager);
        await(() -> pager.getAdapter() != null);
        // One logo page only, and the page indicator is hidden since there is nothing to page
        // through.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(HomeLogoFragment.class, page(pager, 0).getClass());
        assertEquals(View.GONE, main.findViewById(R.id.circlepage_indicator).getVisibility());
    }
}
