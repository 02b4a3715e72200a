/*
 * Checks the example Application's hooks on GRSDK. The proxy named through solsavio.proxies must
 * be attached after the HTTP plugin is available, then created, then told of configuration
 * changes, and the game id and domain must come from the config. calls is static because the SDK
 * builds NamedProxy itself. Both properties are set in @BeforeClass so they are in place before
 * the test's Application starts.
 */
package com.solsavio.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.solsavio.game.sdk.GRApplicationListener;
import com.solsavio.game.sdk.GRSDK;
import com.solsavio.game.sdk.plugin.SolsavioHttp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 1: the example Application's hooks load the settings and start the proxies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class SolsavioAppHooksTest {

    static final List<String> calls = new ArrayList<>();

    /** A proxy named in the config (through ${solsavio.proxies}); notes whether HTTP was up before it. */
    public static class NamedProxy implements GRApplicationListener {
        public void onProxyCreate() {
            calls.add("create");
        }

        public void onProxyAttachBaseContext(Context base) {
            // Records whether HTTP already reports post support at attach time, so the expected
            // "attach http=true" shows that HTTP started first.
            calls.add("attach http=" + SolsavioHttp.getInstance().isSupport("post"));
        }

        public void onProxyConfigurationChanged(Configuration config) {
            calls.add("config");
        }
    }

    @BeforeClass
    public static void nameTheProxy() {
        System.setProperty("solsavio.server", "http://127.0.0.1:4712");
        System.setProperty("solsavio.proxies", NamedProxy.class.getName());
        calls.clear();
    }

    @AfterClass
    public static void clear() {
        System.clearProperty("solsavio.proxies");
    }

    @Test
    public void hooksLoadSettingsStartHttpFirstAndEndAnExpiredBackup() {
        Application app = RuntimeEnvironment.getApplication();
        GRSDK sdk = GRSDK.getInstance();
        // Called by hand to produce the third entry. Attach and create have already run when the
        // Application was set up.
        app.onConfigurationChanged(new Configuration());
        assertEquals(Arrays.asList("attach http=true", "create", "config"), calls);
        assertEquals(1001, sdk.getMetaData().getInt("SOLSAVIO_GAME_ID"));
        assertEquals("http://127.0.0.1:4712", sdk.getDomainMsdk());

        // on backup domains since longer than SOLSAVIO_BACKUP_TIME, HTTP plugin not yet loaded
        sdk.setBackup(true);
        // Moves the last backup time back just past the limit and clears httpPlugin. The next
        // attach must then leave the backup domain and load HTTP again before it notifies the
        // proxy.
        sdk.setSolsavioBackupLastTime(System.currentTimeMillis() - 259200001L);
        ReflectionHelpers.setField(SolsavioHttp.getInstance(), "httpPlugin", null);
        // Cleared so that only this second attach is compared. Only the attach hook runs here, so
        // no "create" is expected.
        calls.clear();
        sdk.onAppAttachBaseContext(app, app.getBaseContext());
        assertFalse(sdk.getBackup());
        assertEquals("http://127.0.0.1:4712", sdk.getDomain());
        assertEquals(Arrays.asList("attach http=true"), calls);
    }
}
