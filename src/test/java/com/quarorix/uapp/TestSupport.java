package com.quarorix.uapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Shared by the tests and the start: the stub blog server and waiting on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts stubs/server on a free localhost port and points the app's API setting at it. */
    public static HttpServer startServer() throws Exception {
        HttpServer httpServer = server.StubServer.start(0, new File("stubs/server"));
        String base = "http://localhost:" + httpServer.getAddress().getPort() + "/";
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("api_base_url", base).commit();
        return httpServer;
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > deadline) return false;
            Thread.sleep(20);
        }
    }
}
