package com.pelsanex.qelmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Pair;

import org.robolectric.RuntimeEnvironment;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.Comparison;
import com.pelsanex.ezauth.json.LoginCmd;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.network.HttpHelper;
import com.pelsanex.qelmc.tasks.GetScanProductTask;
import com.pelsanex.qelmc.tasks.GetSectionsListTask;
import com.pelsanex.qelmc.tasks.LoginWithEmailTask;
import com.pelsanex.qelmc.tasks.LogoutTask;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The app's server layer (EZAuthClient, EZPlayer, HttpHelper, tasks) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerLayerTest {

    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    private StubServer server;
    private Preferences prefs;

    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        server = TestServer.get();
        prefs = Preferences.from(RuntimeEnvironment.getApplication());
        EZAuthClient.sharedInstance().setup("udid-test", "ANDROID", "15", "4.6.7", "Robolectric", "test", "QELMC");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private <T> T posted(Class<T> type) {
        synchronized (events) {
            for (Object e : events) if (type.isInstance(e)) return type.cast(e);
        }
        return null;
    }

    @Test
    public void loginChecksPasswordAndKeepsSessionUntilLogout() throws Exception {
        new LoginWithEmailTask(prefs, "demo@example.com", "wrong", 12).run();
        assertTrue(posted(EZPlayer.LoginFailed.class) != null);
        assertFalse(EZPlayer.instance().isLoggedIn());

        new LoginWithEmailTask(prefs, "demo@example.com", "demo1234", 12).run();
        LoginCmd login = posted(LoginCmd.class);
        assertEquals("demo@example.com", login.getPlayer().getEmail());
        assertTrue(EZPlayer.instance().isLoggedIn());
        assertEquals(login.getAuthToken(), prefs.getAuthSessionToken());

        new LogoutTask(prefs).run();
        assertTrue(posted(EZPlayer.LoggedOut.class) != null);
        assertFalse(EZPlayer.instance().isLoggedIn());
        assertNull(prefs.getAuthSessionToken());
    }

    @Test
    public void scanAnswersProductOrNotFound() throws Exception {
        List<Pair<Long, String>> shops = Collections.singletonList(new Pair<>(12L, "101"));
        new GetScanProductTask(12L, "scan", "3760123400152", shops).run();
        Comparison found = posted(Comparison.class);
        assertEquals("3760123400152", found._ean);

        new GetScanProductTask(12L, "scan", "0000000000000", shops).run();
        assertTrue(posted(GetScanProductTask.ProductNotFound.class) != null);
    }

    @Test
    public void non2xxAnswerThrowsAndTaskReportsFailure() throws Exception {
        StubServer.failNext("/sections", 500);
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.PRICEAPP_HOST + "/api/comparableProducts/12/sections").openConnection();
        try {
            HttpHelper.executeAndParseHttpRequest(c, null);
            fail("a 500 must throw");
        } catch (IOException expected) {
        }

        StubServer.failNext("/sections", 500);
        new GetSectionsListTask("12").run();
        assertTrue(posted(GetSectionsListTask.GetSectionsFailed.class) != null);
    }

    private long syncs() {
        return server.requests().stream().filter(r -> r.endsWith("/system/auth_systemTime")).count();
    }

    @Test
    public void expiredTimestampSetsUpAgainAndRetriesOnce() {
        long before = syncs();
        StubServer.expireNextTimestamp();
        assertEquals(200, EZAuthClient.sharedInstance().track("/test"));
        assertEquals(before + 1, syncs());

        StubServer.expireNextTimestamps(2);
        assertEquals(403, EZAuthClient.sharedInstance().track("/test"));
    }
}
