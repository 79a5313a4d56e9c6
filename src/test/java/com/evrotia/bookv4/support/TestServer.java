package com.evrotia.bookv4.support;

import java.io.IOException;

import bookserver.BookServer;

/**
 * The server replacement for the tests: one instance for the test JVM's Robolectric sandbox, started
 * before the app reads its address (ApiPaths.baseUrl is read once per class loader), so every test
 * class calls {@link #get()} from a {@code @BeforeClass} method.
 */
public final class TestServer {
    /**
     * Static, so the one server serves every test class in the JVM; nothing here ever stops it.
     */
    private static BookServer server;

    private TestServer() {
    }

    public static synchronized BookServer get() throws IOException {
        // Started lazily under the class lock, so concurrent first callers still share one
        // instance.
        if (server == null) {
            server = BookServer.start();
        }
        return server;
    }
}
