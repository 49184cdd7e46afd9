package com.jalnotia.englishreading;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the local server of stubs/ (started once per test JVM on the port the build sets,
 * the one Contants points every outside address at) and waiting for background work.
 */
public final class TestUtil {

    private TestUtil() {
    }

    // kept in the system properties, which every Robolectric sandbox shares
    private static final String SERVER = "jalnotia.server.running";

    public static synchronized void startServer() {
        if (System.getProperties().get(SERVER) != null) {
            return;
        }
        try {
            System.getProperties().put(SERVER, server.LocalServer.start(
                    Integer.parseInt(System.getProperty("jalnotia.server.port", "18089")),
                    new File(System.getProperty("jalnotia.server.data", "stubs/server-data"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the local server, so that the app's requests reach no host, until startServer. */
    public static synchronized void stopServer() {
        ((HttpServer) System.getProperties().remove(SERVER)).stop(0);
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
