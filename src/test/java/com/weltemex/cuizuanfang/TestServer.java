package com.weltemex.cuizuanfang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

/** Starts the shop server replacement once on a free port and points the app at it. */
public final class TestServer {
    private static ShopServer server;
    private static int phones;

    public static synchronized ShopServer get() throws Exception {
        if (server == null) {
            server = ShopServer.start(0, new File("stubs/server/data.json"));
            System.setProperty("cuizuanfang.url", "http://127.0.0.1:" + server.port() + "/jadite.ashx");
        }
        return server;
    }

    /** A phone number that nobody has registered yet. */
    public static synchronized String newPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + ++phones) % 100000000);
    }

    /** Runs the main looper until the condition holds, as the app's callbacks come from other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
