package com.pelsanex.qelmc;

import static org.junit.Assert.assertEquals;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The app's server layer: EZAuthClient's time sync with the game server, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerLayerTest {

    @Test
    public void staleTimestampSetsUpAgainAndRetries() throws Exception {
        StubServer server = TestServer.get();
        EZAuthClient client = EZAuthClient.sharedInstance();
        client.setup("udid-test", "ANDROID", "15", "4.6.7", "Robolectric", "test", "QELMC");
        // The device's clock jumps an hour ahead after the sync (a test can't move the JVM's clock): the
        // server refuses the request's timestamp as out of sync.
        Field syncRef = EZAuthClient.class.getDeclaredField("timeSyncRef");
        syncRef.setAccessible(true);
        syncRef.setLong(client, syncRef.getLong(client) - 3_600_000);
        long before = server.requests().stream().filter(r -> r.endsWith("/system/auth_systemTime")).count();

        assertEquals(200, client.track("/test"));
        assertEquals(before + 1, server.requests().stream().filter(r -> r.endsWith("/system/auth_systemTime")).count());
    }
}
