/*
 * Tests the ways into the Blue Ticket games and what follows from them for a player signed in at
 * shop 12. It covers the home widget, the drawer and the info and list screens leading to each
 * game; five distinct scans giving back a life; and a ticket with all four game times being
 * registered, shown and replaced. Before each test the shops are synced, shop 12 is picked, the
 * auth client is set up and the demo account signs in. Activities start through controller, which
 * records them for teardown and idles the main looper. await polls in real time because some work
 * runs on background threads, and the player is signed out after each test.
 */
package com.pelsanex.qelmc.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelsanex.blueticket.activities.BlueTicketGameInfoActivity;
import com.pelsanex.blueticket.activities.BlueTicketGameLauncherActivity;
import com.pelsanex.blueticket.activities.BlueTicketGameListActivity;
import com.pelsanex.blueticket.activities.BlueTicketGameRulesActivity;
import com.pelsanex.blueticket.activities.BlueTicketScanActivity;
import com.pelsanex.blueticket.cuisto.CuistoGameActivity;
import com.pelsanex.blueticket.lataupe.LaTaupeGameActivity;
import com.pelsanex.blueticket.lecaddie.LeCaddieGameActivity;
import com.pelsanex.blueticket.regions.RegionsGameActivity;
import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.qelmc.QApplication;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.TestServer;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.ScanResultActivity;
import com.pelsanex.qelmc.model.BlueTicket;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.tasks.GetShopsListTask;
import com.pelsanex.qelmc.tasks.LoginWithEmailTask;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Jobs 1, 3 and 4: the way to the tickets and games, lives won back by scans, a completed ticket registered. */
@RunWith(RobolectricTestRunner.class)
public class BlueTicketTest {

    /**
     * Every controller started through controller; each is paused, stopped and destroyed after the
     * test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void shopAndPlayer() throws Exception {
        // The stub server's request log is read later to check that the ticket was posted.
        server = TestServer.get();
        // Shops are synced before shop 12 is selected, with both its id and its LSA id set.
        new GetShopsListTask(app).run();
        Preferences.from(app).setSelectedShop(12, "101");
        Preferences.from(app).setSelectedShopLsaId("12");
        Preferences.from(app).setGameV4Enabled(true);
        // as StartActivity does before any screen talks to the game server
        EZAuthClient.sharedInstance().setup(DeviceSpec.getDeviceId(app), "ANDROID", DeviceSpec.getAndroidVersion(), "4.6.7",
                DeviceSpec.getDeviceModel(), QApplication.userAgent, "QELMC");
        // Signs in the demo account for shop 12 by calling run directly on the test thread.
        new LoginWithEmailTask(Preferences.from(app), "demo@example.com", "demo1234", 12).run();
    }

    @After
    public void destroy() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        // the session is static: leave none behind for the next test class
        EZPlayer.instance().logoutSessionPlayer(Preferences.from(app));
    }

    @Test
    public void homeWidgetAndDrawerLeadToTheTicketAndEachGame() {
        // A La Taupe time of 42 s puts the ticket in progress, so the home widget offers to
        // resume.
        ticket().setLaTaupeGameTime(app, 42_000);
        MainActivity main = start(MainActivity.class, new Intent());
        // The next button may not exist yet; await polls for it for up to 10 s.
        await(() -> main.findViewById(R.id.next_button) != null);
        TextView next = main.findViewById(R.id.next_button);
        assertEquals(app.getString(R.string.blue_ticket_resume_game), next.getText().toString());
        next.performClick();
        assertEquals(BlueTicketGameListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_item_blue_ticket, 0);
        // The drawer's Blue Ticket item opens the rules screen.
        assertEquals(BlueTicketGameRulesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Activity info = start(BlueTicketGameInfoActivity.class, new Intent());
        // Waits until the info screen shows its dates, whose text begins with "DU ".
        await(() -> text(info, R.id.game_dates_text).startsWith("DU "));
        info.findViewById(R.id.start_game_button).performClick();
        Intent open = shadowOf(info).getNextStartedActivity();
        assertEquals(BlueTicketGameListActivity.class.getName(), open.getComponent().getClassName());
        Activity list = start(BlueTicketGameListActivity.class, open);
        // game2 is La Taupe, as the expected array below maps it, so only its check shows after
        // the 42 s time.
        assertEquals(View.VISIBLE, list.findViewById(R.id.check_game2_image).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.check_game1_image).getVisibility());
        int[] games = {R.id.game1_layout, R.id.game2_layout, R.id.game3_layout, R.id.game4_layout};
        Class<?>[] expected = {CuistoGameActivity.class, LaTaupeGameActivity.class, RegionsGameActivity.class, LeCaddieGameActivity.class};
        // Each of the four game tiles opens the launcher, whose last root child is tapped and must
        // start the matching game: game1 Cuisto, game2 La Taupe, game3 Regions, game4 Le Caddie.
        for (int i = 0; i < games.length; i++) {
            list.findViewById(games[i]).performClick();
            Activity launcher = start(BlueTicketGameLauncherActivity.class, shadowOf(list).getNextStartedActivity());
            ViewGroup content = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
            content.getChildAt(content.getChildCount() - 1).performClick();
            assertEquals(expected[i].getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void withNoLifeLeftFiveNewProductsScannedGiveOneBack() {
        BlueTicket ticket = ticket();
        // After three lost lives, tapping a game starts nothing.
        for (int i = 0; i < 3; i++) ticket.decreaseLives(app);
        ActivityController<BlueTicketGameListActivity> list = controller(BlueTicketGameListActivity.class, new Intent());
        list.get().findViewById(R.id.game1_layout).performClick();
        assertNull(shadowOf(list.get()).getNextStartedActivity());
        // Six scans with the third repeating the first: the count goes 1, 2, 2, 3, 4, then the
        // fifth distinct product gives a life back and resets the count to 0.
        String[] eans = {"3760123400152", "3760123400220", "3760123400152", "3760456700134", "3760456700202", "3760456700370"};
        ActivityController<ScanResultActivity> result = null;
        for (int i = 0; i < eans.length; i++) {
            // The previous result screen is destroyed before the next scan; the last one is kept
            // for the checks after the loop.
            if (result != null) result.pause().stop().destroy();
            // Confirming the dialog shown when there is no life left starts the scanner for a
            // result.
            clickDialog(list.get(), R.id.confirm_button);
            IntentForResult scan = shadowOf(list.get()).getNextStartedActivityForResult();
            // The list is paused as if hidden behind the scanner, and resumed only after the
            // result is handled.
            list.pause();
            ActivityController<BlueTicketScanActivity> scanner = Robolectric.buildActivity(BlueTicketScanActivity.class, scan.intent).setup();
            // The scanner shows the stored count out of 5.
            assertEquals(Preferences.from(app).getScanForLife() + "/5", text(scanner.get(), R.id.scans_count_text));
            // With a calling activity set, the scanner only returns its scan, as the assertion
            // after the decode checks.
            shadowOf(scanner.get()).setCallingActivity(list.get().getComponentName());
            shadowOf(scanner.get()).clearNextStartedActivities();
            scanner.get().handleDecode(new Result(eans[i], null, null, BarcodeFormat.EAN_13), null, 1f);
            assertNull(shadowOf(scanner.get()).getNextStartedActivity());  // the list opens the result
            // Hands the scanner's result back to the list, which then starts the result screen for
            // a result.
            shadowOf(list.get()).receiveResult(scan.intent, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
            scanner.pause().stop().destroy();
            IntentForResult show = shadowOf(list.get()).getNextStartedActivityForResult();
            // Read before the result screen starts, so await can see it change.
            int before = Preferences.from(app).getScanForLife();
            result = Robolectric.buildActivity(ScanResultActivity.class, show.intent).setup();
            ScanResultActivity shown = result.get();
            // The result screen either shows a dialog or changes the count, so await polls for
            // either.
            await(() -> dialog(shown) != null || Preferences.from(app).getScanForLife() != before);
            // Taken only while no life is back; the last scan restores one, so its result is left
            // for the checks below.
            if (ticket().getLives() == 0) {
                // a product scanned again only says so
                assertEquals(i == 2 ? before : before + 1, Preferences.from(app).getScanForLife());
                // Only the repeat at index 2 shows a dialog, which must be confirmed before the
                // result goes back to the list.
                assertEquals(i == 2, dialog(shown) != null);
                if (i == 2) clickDialog(shown, R.id.confirm_button);
                // Returns the result to the list and resumes it, ready for the next confirm
                // dialog.
                shadowOf(list.get()).receiveResult(show.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
                list.resume();
            }
        }
        // Kept in started so that teardown destroys the last result screen.
        started.add(result);
        assertEquals(1, ticket().getLives());
        assertEquals(0, Preferences.from(app).getScanForLife());
        // Confirming the result's dialog finishes it and opens the game list.
        clickDialog(result.get(), R.id.confirm_button);
        assertTrue(result.get().isFinishing());
        assertEquals(BlueTicketGameListActivity.class.getName(), shadowOf(result.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTicketWithItsFourGamesRegistersAndShowsItsDrawDateAndRank() {
        BlueTicket ticket = ticket();
        // Three of the four games are timed (30 s, 20 s, 40 s), so no new ticket can be made yet.
        ticket.setCuistoGameTime(app, 30_000);
        ticket.setLaTaupeGameTime(app, 20_000);
        ticket.setRegionsGameTime(app, 40_000);
        Activity list = start(BlueTicketGameListActivity.class, new Intent());
        assertEquals(View.GONE, list.findViewById(R.id.create_new_ticket_image).getVisibility());
        // The fourth time, 25 s, completes the ticket while the list is shown, so the list is
        // polled rather than restarted.
        ticket().setCaddieGameTime(app, 25_000);
        await(() -> list.findViewById(R.id.create_new_ticket_image).getVisibility() == View.VISIBLE);
        // saved with its draw date first, then sent
        await(() -> server.requests().contains("POST /api/v4/player/newTicketCompleted"));
        BlueTicket registered = ticket();
        // Formats the draw date the way the screen is expected to show it, in the default locale.
        String date = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(registered.drawDate);
        assertEquals(app.getString(R.string.blue_ticket_draw_date, date), text(list, R.id.drawing_date_text));
        // 30 + 20 + 40 + 25 s = 115 s, shown as 01:55.
        assertTrue(text(list, R.id.total_time_text).contains("01:55"));
        // Any digit in the rank text counts as a rank having arrived.
        await(() -> text(list, R.id.player_rank_text).matches(".*\\d.*"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.game_completed_layout).getVisibility());

        list.findViewById(R.id.create_new_ticket_image).performClick();
        // Idles so the work the click posted on the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The registered ticket is first in the history, and a fresh ticket with no time replaces
        // it.
        assertEquals(registered.getId(), Preferences.from(app).getTicketsHistory().get(0).getId());
        assertEquals(0, ticket().totalTime());
        assertEquals(View.VISIBLE, list.findViewById(R.id.game_chooser_layout).getVisibility());
    }

    @Test
    public void headerLetsGoScansForALifeAndSignedOutPlayLeadsToSignIn() throws Exception {
        // signed out first: the game list refreshes the player in the background, which could sign in again after a logout
        EZPlayer.instance().logoutSessionPlayer(Preferences.from(app));
        Activity info = start(BlueTicketGameInfoActivity.class, new Intent());
        info.findViewById(R.id.start_game_button).performClick();
        // Signed out, starting the game leads to the screen with the "account" fragment.
        assertEquals("account", shadowOf(info).getNextStartedActivity().getStringExtra("start_fragment"));

        // Signs in again and loses one life, so the header leads through a confirm dialog to a
        // scan for a life.
        new LoginWithEmailTask(Preferences.from(app), "demo@example.com", "demo1234", 12).run();
        ticket().decreaseLives(app);
        Activity list = start(BlueTicketGameListActivity.class, new Intent());
        list.findViewById(R.id.blue_ticket_game_info_view).performClick();
        clickDialog(list, R.id.confirm_button);
        Intent scan = shadowOf(list).getNextStartedActivity();
        assertEquals(BlueTicketScanActivity.class.getName(), scan.getComponent().getClassName());
        // nobody waits for this scanner: its scan opens the product's result, which counts it for a life
        BlueTicketScanActivity scanner = start(BlueTicketScanActivity.class, scan);
        scanner.handleDecode(new Result("3760123400152", null, null, BarcodeFormat.EAN_13), null, 1f);
        Intent show = shadowOf(scanner).getNextStartedActivity();
        // The scanner opens the result itself, in scan mode.
        assertEquals("scan", show.getStringExtra("scan_mode"));
        start(ScanResultActivity.class, show);
        // One new product counts as the first scan toward a life.
        await(() -> Preferences.from(app).getScanForLife() == 1);
    }

    // ---------------------------------------------------------------- helpers

    private BlueTicket ticket() {
        return Preferences.from(app).getCurrentBlueTicket();
    }

    private <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        // setup creates, starts and resumes the activity; the main looper is then idled so tasks
        // posted during start-up run.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static DialogFragment dialog(Activity activity) {
        // null while no dialog is shown.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
    }

    private static void clickDialog(Activity activity, int button) {
        // Idles first so a just-posted dialog is attached, and again after so the click's effects
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        dialog(activity).getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background tasks run on real threads), at most 10 s. */
    private static void await(BooleanSupplier condition) {
        // Uses a wall-clock deadline because background threads move on in real time while the
        // looper is idled.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short sleep gives background threads time between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more so a condition met right at the deadline still passes, while one never
        // met fails with this message.
        assertTrue("condition not met in 10 s", condition.getAsBoolean());
    }
}
