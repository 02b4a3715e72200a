/*
 * Tests the app's start-up against the server that AppLauncher.startXyServer builds. It covers the
 * config fetch, the crash callback, the agreement dialog, offline handling, server-driven settings
 * and the request encryption. The server starts once per class, and AfterClass stops it and clears
 * soul.hosts. Before each test, freshProcess waits for earlier start-up threads to end and resets
 * XYSdk's statics and the route data. The tests drive MainActivity through AppLauncher's click and
 * screen helpers and poll for background results with await.
 */
package com.xy.mobile.sqhj1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.CrashModule;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.ui.LoginWindowManager;
import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.AccountStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import server.xy.XyServer;
import server.xy.XyStartupRoutes;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static XyServer server;
    private static XyStartupRoutes startup;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppLauncher.startXyServer();
        // The routes object is the one startXyServer stored, so tests change the config and
        // settings it serves.
        startup = AppLauncher.startup;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Without this, later test classes in the same JVM would send the app to a server that is
        // no longer running.
        System.clearProperty("soul.hosts");
    }

    /** The startup state of a new process (statics outlive a test in Robolectric's shared sandbox). */
    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The start-up threads of the application made for this test read XYSdk.config: let them end first
        // (none may run for 200 ms on end, as they may start just after this test begins).
        for (int i = 0, quiet = 0; quiet < 10 && i < 500; i++) {
            Thread.sleep(20);
            quiet = Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                    .anyMatch(frame -> frame.getClassName().startsWith(XYSdk.class.getName() + "$"))) ? 0 : quiet + 1;
        }
        // These route defaults are served unless a test overrides them. The last stored values
        // persist into the next test otherwise.
        startup.config = "{\"ucappid\":\"uc-1\",\"ucappname\":\"uc\"}";
        startup.settings = "{\"XYTheme\":\"default\",\"autologin\":\"1\",\"agreementSet\":\"1\",\"agreementVersion\":\"2\","
                + "\"public_show\":\"1\",\"trigger\":[\"1\",\"3\"],\"notice_show\":\"0\"}";
        set("initLatch", new CountDownLatch(1));
        set("stateLoaded", false);
        set("refreshTimer", null);
        set("mHandler", null);
        // Together with the reflective resets above, this returns every static the tests assert on
        // to its start value.
        XYSdk.config = null;
        XYSdk.settings = null;
        XYSdk.XY2Pics = null;
        StringUtils.isPayShowWindow = StringUtils.isLoginShowWindow = StringUtils.isFloatBallShowWindow = false;
        StringUtils.isNewUserAgreem = false;
        LoginWindowManager.getInstance().autoShow = false;
    }

    @Test
    public void appStartFetchesConfigSetsCrashCallbackAndShowsLoginBackground() throws Exception {
        // onCreate is called again by hand to start the config fetch under this test's reset
        // statics.
        app.onCreate();
        await(() -> XYSdk.config != null);
        assertEquals("uc-1", XYSdk.config.ucappid);
        assertTrue(server.log.contains("/sdkv3/sdkinit/sdkConfig"));

        BuglyStrategy.a callback = null;
        // The callback is found by its field type, not its name, and the last matching field wins.
        for (Field f : CrashModule.class.getDeclaredFields()) {
            if (f.getType() == BuglyStrategy.a.class) {
                f.setAccessible(true);
                callback = (BuglyStrategy.a) f.get(CrashModule.getInstance());
            }
        }
        // The trace argument "a()#b()" comes back split at '#', one line each, after "native:".
        Map<String, String> map = callback.onCrashHandleStart(0, "java.lang.IllegalStateException", "boom", "a()#b()");
        assertTrue(map.get("fuck!!!").contains("errorType:java.lang.IllegalStateException,\nerrorMessage:boom,\n"));
        assertTrue(map.get("fuck!!!").endsWith("native:\na()\n#b()"));
        // The second callback returns fixed extra data, compared here as UTF-8 text.
        assertEquals("Extra data.", new String(callback.onCrashHandleStart2GetExtraDatas(0, "", "", ""), StandardCharsets.UTF_8));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.bg) instanceof RelativeLayout);
        // After the activity is set up, its background layout must be on screen.
        assertTrue(activity.findViewById(R.id.bg).isShown());
    }

    @Test
    public void configServerThatDoesNotAnswerLeavesTheMainThreadFree() throws Exception {
        // The current host map is saved so the finally block can restore it.
        String hosts = System.getProperty("soul.hosts");
        // The latch is taken before onCreate, so the wait below is on this test's latch and not
        // one a later reset would replace.
        CountDownLatch configDone = (CountDownLatch) get("initLatch");
        // The socket accepts connections into its backlog but never reads or answers, so the
        // config request hangs.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            System.setProperty("soul.hosts", "sdk-api.example=http://127.0.0.1:" + silent.getLocalPort());
            long start = System.currentTimeMillis();
            app.onCreate();
            // onCreate must return within 5 s even though the request never completes.
            assertTrue(System.currentTimeMillis() - start < 5000);
        } finally {
            System.setProperty("soul.hosts", hosts);
        }
        // The start-up work must still end, releasing the latch, within await's limit.
        await(() -> configDone.getCount() == 0);
    }

    @Test
    public void acceptingAgreementRunsStartupTasksAndIsRemembered() throws Exception {
        // The stored agreement version is "1", while the served settings say "2", and the
        // agreement dialog shows.
        app.getSharedPreferences("xy_prefs", 0).edit().putString("agreementVersion", "1").commit();
        // The phone-state permission is granted beforehand, so the app's check of it passes
        // without a request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppLauncher.screen().contains("《用户协议》"));

        assertTrue(AppLauncher.click("同意"));
        // Several results arrive from background threads, so all three are polled together rather
        // than asserted at once.
        await(() -> XYSdk.XY2Pics != null && StringUtils.isPayShowWindow && !new AccountStore(activity).getAll().isEmpty());
        assertTrue(LoginWindowManager.getInstance().autoShow);
        assertTrue(StringUtils.isFloatBallShowWindow && !StringUtils.isLoginShowWindow);
        assertTrue(StringUtils.isNewUserAgreem);
        // The account the server issued for the device must be the one the app shows and stores.
        String oneKey = server.accounts.oneKeyByDevice.values().iterator().next().username;
        assertEquals(oneKey, StringUtils.onekeyusername);
        assertEquals(oneKey, new AccountStore(activity).getAll().get(0).account);
        assertNotNull(get("refreshTimer"));
        // The timer exists and message 0 is queued, so the periodic task was set up.
        assertTrue(((Handler) get("mHandler")).hasMessages(0));

        assertEquals(true, SharedPreferencesUtil.getParam(activity, "privacyAgreem", false));
        assertEquals(0, PreferenceUtils.getUserAgreem(activity));
        Robolectric.buildActivity(MainActivity.class).setup();
        // All app windows are searched, not just the front one, to show the agreement no longer
        // appears after acceptance.
        assertTrue(AppLauncher.windows(false).stream().noneMatch(w -> AppLauncher.find(w,
                v -> v instanceof TextView && ((TextView) v).getText().toString().contains("《用户协议》")) != null));
    }

    @Test
    public void decliningAgreementLeavesTheApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppLauncher.click("不同意"));
        // Declining finishes the activity without storing consent and without starting the refresh
        // timer.
        assertTrue(activity.isFinishing());
        assertEquals(false, SharedPreferencesUtil.getParam(activity, "privacyAgreem", false));
        assertNull(get("refreshTimer"));
    }

    @Test
    public void offlineShowsReconnectDialog() {
        AppLauncher.setOnline(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Reconnecting while still offline keeps the same message; after going online, reconnect
        // moves on to the agreement.
        assertTrue(AppLauncher.screen().contains("\"网络断开，请打开网络\""));
        assertTrue(AppLauncher.click("重连"));
        assertTrue(AppLauncher.screen().contains("网络断开，请打开网络"));
        AppLauncher.setOnline(true);
        assertTrue(AppLauncher.click("重连"));
        assertTrue(AppLauncher.screen().contains("《用户协议》"));

        AppLauncher.setOnline(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The trap makes the app's System.exit throw ExitCalled. fail runs only if the click
        // returns normally.
        System.setSecurityManager(new AppLauncher.ExitTrap());
        try {
            AppLauncher.click("退出");
            fail("退出 should end the process");
        } catch (AppLauncher.ExitCalled e) {
            assertTrue(activity.isFinishing());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void otherServerDataChangesWhatTheAppApplies() throws Exception {
        // Different config, channel and settings values; the assertions below check each effect
        // against the first test's defaults.
        startup.config = "{\"gdtappid\":\"gdt-7\",\"gdtappname\":\"gdt\"}";
        startup.qudaoPackageId = "pkg-9";
        startup.settings = "{\"XYTheme\":\"default\",\"autologin\":\"2\",\"agreementSet\":\"0\",\"agreementVersion\":\"2\","
                + "\"public_show\":\"1\",\"trigger\":[\"2\"],\"notice_show\":\"1\",\"notice_content\":\"今晚维护\"}";
        app.getSharedPreferences("xy_prefs", 0).edit().putString("agreementVersion", "1").commit();
        LoginWindowManager.getInstance().autoShow = true;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(MainActivity.class).setup();
        AppLauncher.click("同意");

        await(() -> XYSdk.settings != null && "pkg-9".equals(XYPayCenter.instance().gdtPackage_id));
        assertEquals("gdt-7", XYPayCenter.instance().gdtId);
        assertFalse(LoginWindowManager.getInstance().autoShow);
        assertTrue(StringUtils.isLoginShowWindow && !StringUtils.isPayShowWindow);
        assertFalse(StringUtils.isNewUserAgreem);
        // The notice text comes up later, so the screen is polled rather than read once.
        await(() -> AppLauncher.screen().contains("\"今晚维护\""));
    }

    @Test
    public void protocolRoundTripAndWrongKey() {
        // The parameters include non-ASCII text, '@', a space and '=' to check they survive
        // encryption.
        String params = "&account=玩家1&password=p@ss w=rd";
        Uri url = Uri.parse(StringUtils.AESencryption(params, "https://sdk-api.example/x"));
        String t = url.getQueryParameter("t");
        String o = url.getQueryParameter("o");
        // The key travels in query parameter t and is 16 characters long. The ciphertext in o must
        // not show the plain text.
        assertEquals(16, t.length());
        assertFalse(o.contains("玩家"));
        assertEquals(params, StringUtils.AESdecrypt(o, t));
        // Decrypting with the reversed key must not give the parameters back.
        assertNotEquals(params, StringUtils.AESdecrypt(o, new StringBuilder(t).reverse().toString()));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about 10 s, idling the main looper each time so posted
        // results arrive. The final assert reports a timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Field field(String name) throws Exception {
        // Only XYSdk's declared fields are found. get and set pass null, so they work on static
        // fields only.
        Field f = XYSdk.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(String name) throws Exception {
        return field(name).get(null);
    }

    private static void set(String name, Object value) throws Exception {
        field(name).set(null, value);
    }
}
