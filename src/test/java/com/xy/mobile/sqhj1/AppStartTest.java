package com.xy.mobile.sqhj1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.xy.common.xysdk.XYSdk;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.xy.XyServer;
import server.xy.XyStartupRoutes;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static XyServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new XyServer();
        XyStartupRoutes startup = new XyStartupRoutes(server);
        startup.config = "{\"ucappid\":\"uc-1\",\"ucappname\":\"uc\"}";
        server.start();
        System.setProperty("soul.hosts", server.hostMap("sdk-api.example", "update.example"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("soul.hosts");
    }

    @Test
    public void appFetchesConfigAndMainActivityShowsLoginBackground() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(server.log.contains("/sdkv3/sdkinit/sdkConfig"));
        assertEquals("uc-1", XYSdk.config.ucappid);
        View bg = activity.findViewById(R.id.bg);
        assertTrue(bg instanceof RelativeLayout);
        assertTrue(bg.isShown() && bg.isClickable());
    }
}
