/*
 * Drives the account screens of MainActivity with Robolectric against the StubServer that
 * TestServer.get() resets before each test. setUp loads the shops, stores shop 12 as the selected
 * shop, sets up EZAuthClient, logs out any player still in memory and opens MainActivity on its
 * account page, waiting for the logged-out page. Each test types into views and clicks buttons,
 * then uses await to idle the main looper until the app's background work has changed the page, a
 * dialog or the player in memory. sent() reads the server's request log to check which player
 * calls went out.
 */
package com.pelsanex.qelmc.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.Player;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.TestServer;
import com.pelsanex.qelmc.activities.AccountProfileActivity;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.QelmcScanActivity;
import com.pelsanex.qelmc.activities.SelectGameShopActivity;
import com.pelsanex.qelmc.fragments.AccountDetailsFragment;
import com.pelsanex.qelmc.fragments.AccountEmptyFragment;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.tasks.GetShopsListTask;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** Login, lost password, create and edit a profile (with the shop picker), logout; a new user signed in at start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private android.app.Application app;
    private StubServer server;
    /**
     * Built in setUp and destroyed in tearDown. A test that pauses and stops it must restart or
     * resume it before using its pages again.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        app = RuntimeEnvironment.getApplication();
        // Runs the task directly on the test thread, so the shops data is in place before any
        // screen reads it.
        new GetShopsListTask(app).run();
        Preferences prefs = Preferences.from(app);
        prefs.setSelectedShop(12, "101");
        prefs.setSelectedShopLsaId("12");
        prefs.setGameV4Enabled(true);
        EZAuthClient.sharedInstance().setup("a1b2c3d4", "ANDROID", "14", "4.6.7", "robo", "test", "QELMC");
        // EZPlayer is a single instance that outlives a test, so a player left logged in by an
        // earlier test is logged out first. The await below expects the logged-out page.
        if (EZPlayer.instance().isLoggedIn()) EZPlayer.instance().logoutSessionPlayer(prefs);
        // The start_fragment extra opens MainActivity straight on the account page instead of its
        // default screen.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("start_fragment", "account")).setup();
        await(() -> page() instanceof AccountEmptyFragment);
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 s. Each turn idles the main looper, so the
     * posts made by the app's background threads get run. The last idle and check after the loop
     * turn a timeout into an assertion failure.
     */
    private static void await(BooleanSupplier c) {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("not reached in 10 s", c.getAsBoolean());
    }

    /** The page AccountWrapperFragment shows in its account_frame. */
    private Fragment page() {
        // Gives null while the fragment has no view yet. A condition like page() instanceof X
        // therefore stays false until the page is laid out, because instanceof on null is false.
        Fragment f = main.get().getSupportFragmentManager().findFragmentById(R.id.account_frame);
        return f == null || f.getView() == null ? null : f;
    }

    /** Whether the app sent this player call (v2 or v4, whichever the game status chose). */
    private boolean sent(String op) {
        // Matches on the end of the path only, so a v2 or a v4 call to the same player operation
        // both count.
        return server.requests().stream().anyMatch(r -> r.endsWith("/player/" + op));
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // Only the latest dialog is looked at, and a dismissed one counts as none. Callers
        // therefore dismiss each dialog before waiting for the next one.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null message into "null" instead of throwing, so a comparison
        // with an expected string just fails.
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private void login(String password) {
        View v = page().getView();
        type(v, R.id.username_edit, "demo@example.com");
        type(v, R.id.password_edit, password);
        v.findViewById(R.id.connect_button).performClick();
    }

    @Test
    public void loginEditProfileWithShopPickerAndLogout() {
        login("wrong");
        await(() -> app.getString(R.string.error_loginerror).equals(dialog()));
        // A refused login also clears the password field.
        assertEquals("", ((EditText) page().getView().findViewById(R.id.password_edit)).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        login("demo1234");
        // The page switches to the details fragment and shows the nickname from the server's data
        // once the login answer arrives.
        await(() -> page() instanceof AccountDetailsFragment && "AlexM".contentEquals(((TextView) page().getView().findViewById(R.id.player_text)).getText()));

        page().getView().findViewById(R.id.player_text).performClick();
        Intent edit = shadowOf(main.get()).getNextStartedActivity();
        // Main is paused and stopped as it would be behind the editor, then restarted once the
        // editor closes.
        main.pause().stop();
        ActivityController<AccountProfileActivity> pc = Robolectric.buildActivity(AccountProfileActivity.class, edit).setup();
        AccountProfileActivity profile = pc.get();
        // The profile fields fill in asynchronously, so the test waits for the first name before
        // reading them.
        await(() -> "Alex".contentEquals(((EditText) profile.findViewById(R.id.firstname_edit)).getText()));
        assertEquals("Hyper Valmont", ((TextView) profile.findViewById(R.id.refshop_selected)).getText().toString());

        // The shop picker lists the shops within 50 km of the last known location.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.2184);
        here.setLongitude(-1.5536);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        profile.findViewById(R.id.refshop_wrapper).performClick();
        // The picker is started for a result and receives the profile's current shop id, 12, as an
        // extra.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(12L, pick.getLongExtra("current_shop_id", -1));
        ActivityController<SelectGameShopActivity> sc = Robolectric.buildActivity(SelectGameShopActivity.class, pick).setup();
        assertTrue(shadowOf(sc.get()).clickMenuItem(android.R.id.home));  // both Up arrows lead to their parent
        assertTrue(shadowOf(profile).clickMenuItem(android.R.id.home));
        ListView shops = sc.get().findViewById(R.id.shops_list);
        await(() -> shops.getAdapter() != null);
        // Only one shop lies within range of the location set above, so the list has a single row.
        assertEquals(1, shops.getAdapter().getCount());
        shadowOf(shops).performItemClick(0);
        // The two activities are built separately, so the picker's result code and intent are
        // handed to the profile by hand.
        shadowOf(profile).receiveResult(pick, shadowOf(sc.get()).getResultCode(), shadowOf(sc.get()).getResultIntent());
        sc.pause().stop().destroy();
        assertEquals("Super Rivebelle", ((TextView) profile.findViewById(R.id.refshop_selected)).getText().toString());

        type(profile.getWindow().getDecorView(), R.id.nickname_edit, "Alexou");
        type(profile.getWindow().getDecorView(), R.id.password_edit, "demo1234");
        type(profile.getWindow().getDecorView(), R.id.confirmpass_edit, "demo1234");
        profile.findViewById(R.id.confirm_button).performClick();
        // Saving with a new nickname and matching passwords finishes the editor once the server
        // answers. The player in memory then carries the new nickname and the changed reference
        // shop.
        await(profile::isFinishing);
        pc.pause().stop().destroy();
        Player p = EZPlayer.instance().getPlayerFromMemory();
        assertEquals("Alexou", p.getNickname());
        assertEquals("34", p.getPanonceau());

        // Brings main back as it would be once the editor closes. The details page must show
        // again.
        main.restart().resume();
        await(() -> page() instanceof AccountDetailsFragment);
        shadowOf(main.get()).clickMenuItem(R.id.menu_logout);
        await(() -> app.getString(R.string.account_logout_confirmation).equals(dialog()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait covers both the local logout and the logout call reaching the server, since
        // either may finish first.
        await(() -> !EZPlayer.instance().isLoggedIn() && sent("logout"));
        assertNull(Preferences.from(app).getAuthSessionToken());
        // A pause and resume lets the account page be shown again, now as the logged-out page.
        main.pause().resume();
        await(() -> page() instanceof AccountEmptyFragment);
    }

    @Test
    public void aNewUserOnAGameShopIsSignedInAtStartAndReachesTheAccountPage() {
        Preferences.from(app).setGameV2Enabled(true); // as the start stores it for shop 12
        // Opened without the start_fragment extra, MainActivity's start signs the new user in; the
        // test only waits for EZPlayer to report a login.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        await(() -> EZPlayer.instance().isLoggedIn());
        home.pause().stop().destroy();

        ActivityController<QelmcScanActivity> scan = Robolectric.buildActivity(QelmcScanActivity.class).setup();
        scan.get().findViewById(R.id.homeoraccount_button).performClick();
        // The scan screen's button starts MainActivity. Its intent goes to the main built in setUp
        // through newIntent, which must switch that main to the details page.
        main.newIntent(shadowOf(scan.get()).getNextStartedActivity());
        scan.pause().stop().destroy();
        await(() -> page() instanceof AccountDetailsFragment);
        // The details page names the shop stored in setUp.
        assertEquals("Hyper Valmont", ((TextView) page().getView().findViewById(R.id.selectedshop_text)).getText().toString());
    }

    @Test
    public void emptyFieldsAreRefusedAndLostPasswordIsAsked() {
        View v = page().getView();
        type(v, R.id.username_edit, "demo@example.com");
        v.findViewById(R.id.connect_button).performClick();
        // Checked at once without await, because a refusal for empty fields happens before any
        // request. The last assertion confirms that no login call was sent.
        assertEquals(app.getString(R.string.error_emptyloginfields), dialog());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        type(v, R.id.username_edit, "");
        v.findViewById(R.id.forgotten_button).performClick();
        // The lost-password button needs the username field only, and refuses it when empty.
        assertEquals(app.getString(R.string.error_emptyusername), dialog());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        type(v, R.id.username_edit, "demo@example.com");
        v.findViewById(R.id.forgotten_button).performClick();
        // The confirmation dialog and the passwordLost request are awaited together, since the
        // request runs in the background.
        await(() -> app.getString(R.string.account_passwordwassend).equals(dialog())
                && sent("passwordLost"));
        assertFalse(sent("login"));
    }

    @Test
    public void createProfileShowsServerErrorsThenLogsIn() {
        page().getView().findViewById(R.id.create_account_button).performClick();
        // The create button starts the profile editor, which is built from the intent main
        // started.
        ActivityController<AccountProfileActivity> pc = Robolectric.buildActivity(AccountProfileActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        AccountProfileActivity profile = pc.get();
        View v = profile.getWindow().getDecorView();
        // A new profile's reference shop defaults to the selected shop.
        assertEquals("Hyper Valmont", ((TextView) v.findViewById(R.id.refshop_selected)).getText().toString());
        // The male button is reached as the first child of the female button's group, not by an
        // id.
        RadioButton female = v.findViewById(R.id.sex_female), male = (RadioButton) ((ViewGroup) female.getParent()).getChildAt(0);
        female.performClick();
        assertFalse(male.isChecked());  // the group unchecks "M."
        male.performClick();
        assertFalse(female.isChecked());
        type(v, R.id.email_edit, "demo@example.com");
        type(v, R.id.firstname_edit, "Camille");
        type(v, R.id.lastname_edit, "Leroy");
        type(v, R.id.password_edit, "pass1234");
        type(v, R.id.confirmpass_edit, "pass123");
        v.findViewById(R.id.confirm_button).performClick();
        // The mismatched confirmation, pass123, is refused right away without await.
        assertEquals(app.getString(R.string.error_passnotequal), dialog());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        type(v, R.id.confirmpass_edit, "pass1234");
        v.findViewById(R.id.confirm_button).performClick();
        // The server refuses an address already in use. Its message text is placed into the app's
        // error string.
        await(() -> dialog() != null);
        assertEquals(app.getString(R.string.error_noaccountcreated, "Cette adresse e-mail est déjà utilisée"), dialog());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        type(v, R.id.email_edit, "camille@example.com");
        v.findViewById(R.id.confirm_button).performClick();
        // With a fresh address the account is created, the editor finishes, and the player and
        // session token are stored.
        await(profile::isFinishing);
        pc.pause().stop().destroy();
        assertEquals("Camille", EZPlayer.instance().getPlayerFromMemory().getFirstname());
        assertEquals("12", EZPlayer.instance().getPlayerFromMemory().getPanonceau());
        assertNotNull(Preferences.from(app).getAuthSessionToken());
    }
}
