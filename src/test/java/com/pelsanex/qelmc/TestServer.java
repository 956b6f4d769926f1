package com.pelsanex.qelmc;

import com.pelsanex.stubs.StubServer;

/**
 * The server stand-in for tests, started once in-process on the port that res/values/settings.xml
 * names, and reset to its data file for each test.
 */
public final class TestServer {

    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer get() {
        if (server == null) server = StubServer.start(8089);
        server.reset();
        return server;
    }
}
