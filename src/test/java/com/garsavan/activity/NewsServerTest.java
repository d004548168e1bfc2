package com.garsavan.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garsavan.utils.MyApplication;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs the screens against the news stand-in, started on a free port and set as news.server. */
@RunWith(RobolectricTestRunner.class)
public abstract class NewsServerTest {

    static HttpServer server;
    /** The stand-in's address, which news.server is set back to after each test. */
    static String address;

    @BeforeClass
    public static void startServer() throws Exception {
        server = NewsServer.start(0);
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("news.server", address);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        System.clearProperty("news.server");
    }

    /**
     * Cancels the requests still on their way, so that no late answer reaches a screen between
     * tests, and points news.server back at the stand-in.
     */
    @After
    public void cancelRequests() {
        MyApplication.getRequestQueue().cancelAll(request -> true);
        MyApplication.getRequestQueue().stop();
        System.setProperty("news.server", address);
    }

    /** An address where nothing answers, so that a request to it fails. */
    static String closedServer() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            return "http://127.0.0.1:" + closed.getLocalPort();
        }
    }

    /** Lets Volley's answers reach the main thread until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
