/*
 * Drives initSDK from ExampleActivity's start against the shared server, with one test per answer
 * to state.php do=login, set through server.data().loginPlatform. "1" ends with onInitResult 0 and
 * onInitUserPluginResult 34 on the example's screen. "0" installs GRSimpleDefaultUser and turns on
 * the third-party path with no callback. "-1" gives no callback until a login click asks again.
 * The last tests cover a login click before the answer arrives and an unreachable server.
 */
package com.solsavio.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsavio.game.sdk.GRSDK;
import com.solsavio.game.sdk.connect.GrConnectSDK;
import com.solsavio.game.sdk.imp.GRSimpleDefaultUser;
import com.solsavio.game.sdk.plugin.SolsavioUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;

import server.solsavio.SolsavioServer;

/** Job 2: initSDK from the example's start, for each answer of state.php do=login. */
public class SolsavioInitTest extends ExampleGameRun {

    @Test
    public void ownPlatformInitsWithoutUserPlugin() throws Exception {
        server.data().loginPlatform = "1";
        ExampleActivity a = launch();
        waitFor(() -> printed(a).contains("onInitUserPluginResult"));
        assertTrue(printed(a).endsWith("onInitResult 0\nonInitUserPluginResult 34"));
        // The recorded request shows that initSDK sent the configured game id and channel.
        SolsavioServer.Request asked = server.lastRequest("/user/state.php", "login");
        assertEquals("1001", asked.param("appid"));
        assertEquals("67", asked.param("platform"));
    }

    @Test
    public void otherAnswerTakesTheThirdPlatformPathWithTheDefaultUser() throws Exception {
        server.data().loginPlatform = "0";
        // Cleared so the assertion below proves that this launch installed the default user, not
        // an earlier test in the same process.
        ReflectionHelpers.setField(SolsavioUser.getInstance(), "userPlugin", null);
        ExampleActivity a = launch();
        assertTrue(ReflectionHelpers.getField(SolsavioUser.getInstance(), "userPlugin") instanceof GRSimpleDefaultUser);
        assertFalse(printed(a).contains("onInit"));
        assertTrue(GrConnectSDK.getInstance().isSupportThird());
    }

    @Test
    public void notReadyGivesNoCallbackAndLoginAsksAgain() throws Exception {
        server.data().loginPlatform = "-1";
        ExampleActivity a = launch();
        assertFalse(printed(a).contains("onInit"));

        // Switched before the click so the repeated request gets the own-platform answer.
        server.data().loginPlatform = "1";
        int asked = server.requests("/user/state.php", "login").size();
        click(a, "登录");
        waitFor(() -> printed(a).contains("onInitUserPluginResult"));
        // Exactly one more request: the click asked once and nothing else did.
        assertEquals(asked + 1, server.requests("/user/state.php", "login").size());
        assertTrue(printed(a).endsWith("onInitResult 0\nonInitUserPluginResult 34"));
    }

    @Test
    public void loginBeforeTheAnswerAsksOnceAndInitsOnce() throws Exception {
        server.data().loginPlatform = "1";
        // Resets isGetLoginType to false on the singleton, which otherwise keeps its value from
        // earlier tests.
        ReflectionHelpers.setField(GrConnectSDK.getInstance(), "isGetLoginType", false);
        int asked = server.requests("/user/state.php", "login").size();
        // Only create has run, so the request started by initSDK is not yet handled when the click
        // comes.
        ActivityController<ExampleActivity> game = Robolectric.buildActivity(ExampleActivity.class).create();
        click(game.get(), "登录"); // before the answer to initSDK's request is handled
        ExampleActivity a = game.start().resume().visible().get();
        waitFor(() -> printed(a).contains("onInitUserPluginResult"));
        settle();
        // A single extra request shows that the early click did not start a second one, and one
        // printed pair shows that init ran once.
        assertEquals(asked + 1, server.requests("/user/state.php", "login").size());
        assertTrue(printed(a).endsWith("示例游戏\nonInitResult 0\nonInitUserPluginResult 34"));
    }

    @Test
    public void noServerShowsTheNetworkError() throws Exception {
        // Binding port 0 and then closing it yields a local port with nothing listening, so every
        // connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("solsavio.server", "http://127.0.0.1:" + closed.getLocalPort());
        try {
            // Attach runs again so GRSDK reads the changed solsavio.server value.
            GRSDK.getInstance().onAppAttachBaseContext(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication());
            ExampleActivity a = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("网络异常，请检查网络后重试", ShadowToast.getTextOfLatestToast());
            assertFalse(GRSDK.getInstance().getBackup());
            assertFalse(printed(a).contains("onInit"));
        } finally {
            // Restores the shared server's URL for the next test in the class.
            System.setProperty("solsavio.server", server.url());
        }
    }
}
