/*
 * Base class for the example-game tests. One SolsavioServer per test class runs on loopback, and
 * its URL is placed in the solsavio.server property before any test runs. launch builds
 * ExampleActivity and pumps the main looper until the server has seen one more state.php login
 * request, then settle waits for the SDK thread pool to go quiet. screen, printed and click read
 * and drive the example's content layout: its first child is the TextView of printed callbacks,
 * and the later children include its buttons.
 */
package com.solsavio.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solsavio.mobile.utils.SolsaVioThreadManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import server.solsavio.SolsavioServer;

/** Shared by the example-game tests: the stand-in on loopback and the example launched with its Application. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public abstract class ExampleGameRun {

    static SolsavioServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SolsavioServer().start();
        System.setProperty("solsavio.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds of sleep, and no failure on timeout, so
        // callers must assert afterwards. The final idle runs tasks posted during the last sleep.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the example and lets it handle state.php's login answer. */
    static ExampleActivity launch() throws InterruptedException {
        // Counting earlier requests makes the wait target this launch's request and not one left
        // by a previous test on the same server.
        int asked = server.requests("/user/state.php", "login").size();
        ExampleActivity a = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        waitFor(() -> server.requests("/user/state.php", "login").size() > asked);
        settle();
        return a;
    }

    /** Runs the main looper until the SDK's pool has been idle for a while. */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) SolsaVioThreadManager.THREAD_POOL_EXECUTOR;
        // quiet counts consecutive checks with no active pool thread. Four in a row, about 100 ms,
        // end the loop, and any busy check resets it to 0.
        for (int i = 0, quiet = 0; i < 200 && quiet < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 ? quiet + 1 : 0;
            Thread.sleep(25);
        }
    }

    static ViewGroup screen(ExampleActivity a) {
        return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The SDK callbacks the example printed on its screen. */
    static String printed(ExampleActivity a) {
        return ((TextView) screen(a).getChildAt(0)).getText().toString();
    }

    static void click(ExampleActivity a, String text) {
        for (int i = 0; i < screen(a).getChildCount(); i++) {
            View v = screen(a).getChildAt(i);
            // Clicks every button with a matching label, not just the first one.
            if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
                v.performClick();
            }
        }
    }
}
