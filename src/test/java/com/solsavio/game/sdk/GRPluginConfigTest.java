package com.solsavio.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;


import com.solsavio.game.sdk.plugin.SolsavioHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GRPluginConfigTest {

    /** The example's config, read as the game's Application hands it over. */
    @Test
    public void attachReadsConfigAndStartsHttpPlugin() {
        System.setProperty("solsavio.server", "http://127.0.0.1:4711");
        Application app = RuntimeEnvironment.getApplication();
        GRSDK sdk = GRSDK.getInstance();
        sdk.onAppAttachBaseContext(app, app);

        assertEquals(1001, sdk.getAppID());
        assertEquals(67, sdk.getCurrChannel());
        assertEquals("example_app_key", sdk.getAppKey());
        assertEquals("http://127.0.0.1:4711/auth", sdk.getAuthURL());
        assertEquals("http://127.0.0.1:4711", sdk.getDomain());
        assertEquals("", sdk.getDomainH5());
        assertNull(sdk.developInfo.getString("SOLSAVIO_APPLICATION_PROXY_NAME"));
        // GrHttpApplication is proxied first and loads the HTTP plugin named in the config
        assertTrue(SolsavioHttp.getInstance().isSupport("post"));
        // no user plugin configured: initPlugin gives null and the facade falls back
        assertNull(GRPluginFactory.getInstance().initPlugin(1));
        assertNull(GRPluginFactory.getInstance().initPluginWithoutActivity("com.gr.sdk.OKHttpSDK"));

        sdk.setBackup(true);
        assertEquals("http://127.0.0.1:4711/backup", sdk.getDomain());
        sdk.setBackup(false);
    }
}
