/*
 * Exercises the game v2 screens under Robolectric against the test server: the tutorial at start
 * and the rules page, the gift card list, barcode and marking a card used, a failed marking, both
 * top-100 rankings and their survival across recreate, the last draw's winners, the top-100 entry
 * and won-card screens, and points after alerting a shop from a scan. Setup selects shop 12,
 * stores game v2 as enabled and configures the shared EZAuthClient, whose state outlives a test.
 * Tests that need a player log in first. Screens are started through start or recorded in started,
 * so tearDown destroys them; it then logs out any session player. waitFor polls a condition,
 * draining the main looper between tries, for up to ten seconds.
 */
package com.pelsanex.qelmc.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.Draw;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.TestServer;
import com.pelsanex.qelmc.activities.*;
import com.pelsanex.qelmc.fragments.GameTutorialFragment;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.tasks.GetShopsListTask;
import com.pelsanex.qelmc.util.ErrorDialog;
import com.pelsanex.qelmc.util.Preferences;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.BooleanSupplier;

/** Game v2: tutorial, gift cards, top 100, draw result, top-100 entry and won card, shop alert. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers that tearDown pauses, stops and destroys in order.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        TestServer.get();
        // On a device Picasso's provider is made at start; Robolectric makes manifest providers lazily.
        new GetShopsListTask(app).run();
        Preferences p = Preferences.from(app);
        p.setSelectedShop(12, "101");
        p.setSelectedShopLsaId("12");
        p.setGameV2Enabled(true); // as stored once StartActivity asked game/enabled
        // Configures the shared client that both the app and the test's own calls use.
        EZAuthClient.sharedInstance().setup("dev", "ANDROID", "35", "4.6.7", "robo", "test", "QELMC");
        assertTrue(EZAuthClient.sharedInstance().enabled("QELMC", "12").getGameV2Enabled()); // client on v2 paths
    }

    @After
    public void tearDown() {
        for (ActivityController<?> a : started) a.pause().stop().destroy();
        // Logs out only when signed in, so the next test starts signed out.
        if (EZPlayer.instance().isLoggedIn()) EZPlayer.instance().logoutSessionPlayer(Preferences.from(app));
    }

    private void login() {
        // Signs in the demo account through the shared client and stores the session in
        // preferences.
        EZPlayer.instance().loginSessionPlayer(EZAuthClient.sharedInstance().loginWithEmail("demo@example.com", "demo1234", "12"), Preferences.from(app));
    }

    /**
     * setup runs create, start and resume; the controller is recorded for teardown.
     */
    private <T extends Activity> T start(Class<T> c, Intent i) {
        ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
        started.add(ac);
        return ac.get();
    }

    /**
     * Pops the last intent `from` started, checks its target and starts it.
     */
    private <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(expected, next);
    }

    /**
     * Each round checks the deadline, drains the main looper and sleeps 20 ms so background
     * threads can post results; the last idle runs what the final round posted.
     */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !cond.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTutorialWithNextDrawAndRulesOpen() throws Exception {
        // The first draw in the list is the one the tutorial must show.
        Draw next = EZAuthClient.sharedInstance().getDrawsList().getDraws().get(0);
        // Formatted as day, full month name and year in the default locale, then upper-cased, as
        // the tutorial shows it.
        String date = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(next.getDate()).toUpperCase();
        StartActivity a = start(StartActivity.class, new Intent(app, StartActivity.class));
        // The view may not exist yet, so it is null-checked before its text is read.
        waitFor(() -> a.findViewById(R.id.tutorial_draw_date_text) != null && date.equals(text(a, R.id.tutorial_draw_date_text)));
        assertEquals(next.getLabel().toUpperCase(), text(a, R.id.tutorial_draw_name_text));
        a.findViewById(R.id.close_button).performClick();
        MainActivity m = follow(a, MainActivity.class);

        // Opened from the drawer, the rules show the tutorial fragment without its close button.
        m.onNavigationItemSelected(new RoboMenuItem(R.id.nav_item_game_rules));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = m.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(f instanceof GameTutorialFragment);
        assertEquals(View.GONE, f.getView().findViewById(R.id.close_button).getVisibility());
        GameRulesActivity r = start(GameRulesActivity.class, new Intent(app, GameRulesActivity.class));
        assertEquals("http://localhost:8089/page/gameRules", shadowOf((WebView) r.findViewById(R.id.rules_webview)).getLastLoadedUrl());
    }

    @Test
    public void giftCardsShowBarcodeAndMarkUsed() throws Exception {
        login();
        GameGiftcardsActivity list = start(GameGiftcardsActivity.class, new Intent(app, GameGiftcardsActivity.class));
        GridView grid = list.findViewById(R.id.giftcards_list);
        waitFor(() -> grid.getAdapter() != null);
        // The stub player has three cards totalling 20 €.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("20 €", text(list, R.id.total_text));
        // A null view at position 0 selects the first card.
        grid.performItemClick(null, 0, 0);
        GameGiftcardActivity card = follow(list, GameGiftcardActivity.class);
        assertEquals("10 €", text(card, R.id.amount_text));
        assertTrue(text(card, R.id.validuntil_text).startsWith("Valid until"));
        // The rendered barcode's pixels are decoded as Code 128, proving the gencode is encoded in
        // the image, not only shown.
        Bitmap b = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.barcode_image)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        BinaryBitmap bin = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
        assertEquals("2900001000017", new Code128Reader().decode(bin).getText());

        CheckedTextView used = card.findViewById(R.id.status_check);
        used.performClick();
        // Marking runs in the background; the progress bar hides when it ends.
        waitFor(() -> card.findViewById(R.id.loading_progress).getVisibility() == View.GONE);
        assertTrue(used.isChecked());
        // A used card is drawn faded to alpha 0.2.
        assertEquals(0.2f, card.findViewById(R.id.card_frame).getAlpha(), 0.01);
        // The server now holds status "U" for the first card.
        assertEquals("U", EZAuthClient.sharedInstance().getGiftCardsList().getCards().get(0).getStatus());
    }

    @Test
    public void markingFailsWithErrorAndKeepsStatus() throws Exception {
        login();
        // a card the data doesn't hold: the server refuses to mark it
        GameGiftcardActivity card = start(GameGiftcardActivity.class, new Intent(app, GameGiftcardActivity.class)
                .putExtra("card_gencode", "2900001000994").putExtra("card_status", "A"));
        card.findViewById(R.id.status_check).performClick();
        // The failure shows the ErrorDialog fragment, tagged with its class name; the card then
        // keeps the unused look, with alpha 1 and the check off.
        waitFor(() -> card.getSupportFragmentManager().findFragmentByTag(ErrorDialog.class.getName()) != null);
        assertEquals(View.GONE, card.findViewById(R.id.loading_progress).getVisibility());
        assertEquals(1f, card.findViewById(R.id.card_frame).getAlpha(), 0.01);
        assertFalse(((CheckedTextView) card.findViewById(R.id.status_check)).isChecked());
    }

    @Test
    public void top100ShowsRegionalAndNationalRankings() throws Exception {
        login();
        GameTop100Activity a = start(GameTop100Activity.class, new Intent(app, GameTop100Activity.class));
        // The rankings are read only once the national page's view exists.
        waitFor(() -> ranking(a, 1) != null);
        // Page 0 holds the regional ranking, page 1 the national one.
        ListView region = ranking(a, 0).findViewById(R.id.players_list), nation = ranking(a, 1).findViewById(R.id.players_list);
        assertEquals(3, region.getAdapter().getCount());
        assertEquals(5, nation.getAdapter().getCount());
        assertEquals("Your position: 3", text(ranking(a, 1), R.id.yourposition_text));
        View first = nation.getAdapter().getView(0, null, nation);
        // The first national row shows its position zero-padded to three digits.
        assertEquals("001 LouB", text(first, R.id.position_text) + " " + text(first, R.id.nickname_text));
    }

    @Test
    public void top100KeepsRankingsAfterRecreate() throws Exception {
        login();
        // Built directly to keep the controller for recreate, and still added to started for
        // teardown.
        ActivityController<GameTop100Activity> ac = Robolectric.buildActivity(GameTop100Activity.class, new Intent(app, GameTop100Activity.class)).setup();
        started.add(ac);
        waitFor(() -> ranking(ac.get(), 1) != null);
        ac.recreate(); // rotation: the pager's fragments come back from the manager
        // After recreate, both the restored page's view and its list adapter must be back.
        waitFor(() -> ranking(ac.get(), 1) != null && ((ListView) ranking(ac.get(), 1).findViewById(R.id.players_list)).getAdapter() != null);
        assertEquals(5, ((ListView) ranking(ac.get(), 1).findViewById(R.id.players_list)).getAdapter().getCount());
    }

    /**
     * FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>"; null is
     * returned until that page has a fragment with a view.
     */
    private static View ranking(GameTop100Activity a, int page) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.rankings_pager + ":" + page);
        return f == null ? null : f.getView();
    }

    @Test
    public void drawResultListsLastWinnersOrNone() throws Exception {
        // Needs no login and no extras.
        ActivityController<DrawResultActivity> ac = Robolectric.buildActivity(DrawResultActivity.class).setup();
        started.add(ac);
        ListView l = ac.get().findViewById(R.id.winners_list);
        waitFor(() -> l.getAdapter() != null);
        assertEquals(3, l.getAdapter().getCount());
        View row = l.getAdapter().getView(0, null, l);
        // Each row joins the winner's name and scan count from the two standard text views.
        assertEquals("Camille R. 57 scans", text(row, android.R.id.text1) + " " + text(row, android.R.id.text2));
        assertTrue(text(ac.get(), R.id.draw_date_text).startsWith("Draw of "));

        // With the server stopped, the reload on resume fails.
        TestServer.stop();
        ac.pause().resume();
        // After a failed load the list empties, the empty text shows and the draw date hides.
        waitFor(() -> l.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, ac.get().findViewById(R.id.empty_text).getVisibility());
        assertEquals(View.GONE, ac.get().findViewById(R.id.draw_date_text).getVisibility());
    }

    @Test
    public void enteredTop100AndWonCard() throws Exception {
        login();
        // Kept so the wait below can tell when the background refresh has replaced the player
        // object.
        Object signedIn = EZPlayer.instance().getPlayerFromMemory();
        MainActivity m = start(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("start_fragment", "enteredtop100").putExtra("player_points", 140));
        // the screen refreshes the player in the background: wait for it, or it may sign in again after the logout below
        waitFor(() -> text(m, R.id.chance_number_textview).startsWith("140 chances") && EZPlayer.instance().getPlayerFromMemory() != signedIn);
        // The view-top-100 button leads to the rankings screen.
        m.findViewById(R.id.viewtop100_button).performClick();
        follow(m, GameTop100Activity.class);

        // The won card carries the value 10 and a validity as epoch milliseconds.
        Intent won = new Intent(app, GameWonCardActivity.class).putExtra(GameWonCardActivity.EXTRA_CARD_VALUE, 10)
                .putExtra(GameWonCardActivity.EXTRA_CARD_VALIDITY, 1_900_000_000_000L);
        GameWonCardActivity w = start(GameWonCardActivity.class, won);
        assertEquals("10 €", text(w, R.id.amount_text));
        w.findViewById(R.id.viewcards_button).performClick();
        follow(w, GameGiftcardsActivity.class);
        // Once logged out, the same card hides view-cards and offers register, which opens
        // MainActivity on the account fragment.
        EZPlayer.instance().logoutSessionPlayer(Preferences.from(app));
        GameWonCardActivity u = start(GameWonCardActivity.class, won);
        assertEquals(View.GONE, u.findViewById(R.id.viewcards_button).getVisibility());
        u.findViewById(R.id.register_button).performClick();
        Intent next = shadowOf(u).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("account", next.getStringExtra("start_fragment"));
    }

    @Test
    public void alertingShopFromScanAddsPoints() throws Exception {
        login();
        ScanResultActivity a = start(ScanResultActivity.class, new Intent(app, ScanResultActivity.class)
                .putExtra("ean", "3760123400466").putExtra("scan_mode", "scan")); // dearer here than at a rival
        // The scanned product is dearer here than at a rival, so its row offers the alert.
        ListView l = a.findViewById(R.id.scanresult_list);
        waitFor(() -> l.getAdapter() != null);
        // The row's more-expensive label opens the notify dialog, found next by its tag.
        l.getAdapter().getView(0, null, l).findViewById(R.id.moreexpensive_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("NotifyShopDialog");
        ((AlertDialog) d.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Points are read after confirming, then expected to be exactly one higher once the
        // notified screen shows.
        int before = EZAuthClient.sharedInstance().getPlayerInfo().getPlayer().getCumulatedPoints().intValue();

        GameShopNotifiedActivity n = follow(a, GameShopNotifiedActivity.class);
        // The notified frame shows once the result is in.
        waitFor(() -> n.findViewById(R.id.shopnotified_frame).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.game_wonxpoints), text(n, R.id.points_text));
        assertEquals(before + 1, EZAuthClient.sharedInstance().getPlayerInfo().getPlayer().getCumulatedPoints().intValue());
    }
}
