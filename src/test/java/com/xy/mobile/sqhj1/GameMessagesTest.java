/*
 * Tests the game's message channel end to end after a login that always succeeds. Each test writes
 * a config, swaps in a login centre that answers at once, builds MainActivity, then feeds message
 * ids through egret.callFromGame. It then checks three things: the replies collected in
 * egret.sent, the reports and requests recorded by the shared XyServer, and the files left under
 * the app's game and preload directories. The server and its temp resource directory are created
 * once per class. start() must run first in every test, because play, sent and waitSent all read
 * the egret field it sets.
 */
package com.xy.mobile.sqhj1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;

import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.utils.FileTool;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.XYLoginCallback;
import com.xy.common.xysdk.ui.XYLoginCenter;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.xy.XyGameRoutes;
import server.xy.XyServer;
import server.xy.XyStartupRoutes;

/** The game's messages (Egret stand-in) through MainActivity, SDKUtil and MessageManager, after login. */
@RunWith(RobolectricTestRunner.class)
public class GameMessagesTest {
    /**
     * One server for every test in the class, started in startServer and stopped in stopServer.
     */
    private static XyServer server;
    /**
     * Its reports list collects one map per report request. The tests read and clear it directly,
     * so its indexes follow arrival order.
     */
    private static XyGameRoutes game;
    /**
     * Files written here are served under the server's /res/ path. Tests put version lists and
     * zips into it, and the directory is deleted after the class.
     */
    private static File zips;
    private MainActivity activity;
    private EgretNativeAndroid egret;

    @BeforeClass
    public static void startServer() throws Exception {
        // A fresh temp directory per run, so no zips are left over from an earlier run.
        zips = Files.createTempDirectory("xy-res").toFile();
        server = new XyServer();
        // The object is not kept; only what its constructor does with server matters here.
        new XyStartupRoutes(server);
        game = new XyGameRoutes(server, zips);
        server.start();
        // A system-wide property, so stopServer clears it again for later test classes.
        System.setProperty("soul.hosts", server.hostMap("sdk-api.example", "update.example"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("soul.hosts");
        FileTool.delete(zips.getAbsolutePath());
    }

    /** Starts the app with a current config, logs in (the login centre answers success) and enters the game. */
    private void start(String config) throws Exception {
        // The config is written before the activity is built, so the app reads it on its first
        // start.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "game");
        // zipServer is added on top of the given keys; "{\"baseVersion\":2}" becomes
        // {"baseVersion":2,"zipServer":"<server>/res/"}.
        FileTool.writeFile(new JSONObject(config).put("zipServer", server.url() + "/res/").toString(), dir + "/config.json");
        final XYUserInfo user = new XYUserInfo();
        user.id = "100001";
        user.token = "tok-1";
        // The private static instance is replaced by reflection before the activity exists. Login
        // then sets XYSdk.userInfo and calls onLoginSuccess synchronously, with no dialog.
        Field f = XYLoginCenter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, new XYLoginCenter() {
            @Override
            public void xyLogin(Activity act, XYLoginCallback callback) {
                XYSdk.userInfo = user;
                callback.onLoginSuccess(user);
            }
        });
        // setup() drives the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A userid of 0 means the start did not log in by itself, so a click on the background
        // view asks for the login.
        if (activity.userid == 0) {
            activity.findViewById(R.id.bg).performClick();
        }
        // Main-thread work posted during start and login must run before nativeAndroid and its
        // gameUrl are read.
        idle();
        egret = activity.nativeAndroid;
        // The url prefix proves that the fake user's id 100001 reached the game.
        assertTrue(egret.gameUrl.startsWith("https://game.example/index.html?userid=100001&"));
        // Cleared so that later checks see only messages caused by the test itself.
        egret.sent.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The message name doubles as the failure text when callFromGame reports the id as not
     * handled.
     */
    private void play(String name, String message) {
        assertTrue(name, egret.callFromGame(name, message));
    }

    /**
     * egret.sent holds {name, payload} pairs in send order, and the filter keeps that order.
     */
    private List<String> sent(String name) {
        List<String> out = new ArrayList<>();
        for (String[] m : egret.sent) {
            if (m[0].equals(name)) out.add(m[1]);
        }
        return out;
    }

    private void waitSent(String name) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about 5 s, idling the main looper each turn
        // so posted replies reach egret.
        for (int i = 0; i < 500 && sent(name).isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(name, sent(name).isEmpty());
    }

    private List<Map<String, String>> waitReports(int count) throws InterruptedException {
        // No looper idling here, because reports are recorded on the server side; the loop only
        // waits for them to arrive.
        for (int i = 0; i < 500 && game.reports.size() < count; i++) {
            Thread.sleep(10);
        }
        // Exact match, so a surplus report fails as well as a missing one.
        assertEquals(count, game.reports.size());
        return game.reports;
    }

    private static String read(File file) {
        return FileTool.readFile(file.getAbsolutePath());
    }

    /**
     * Entries come in name and content pairs: zip("1.0.1/1.0.1.zip", "res/a.txt", "a1") writes one
     * entry res/a.txt holding "a1". An odd count throws at entries[i + 1].
     */
    private static void zip(String path, String... entries) throws Exception {
        File file = new File(zips, path);
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes("UTF-8"));
            }
        }
    }

    @Test
    public void roleMessagesAreReportedToTheServer() throws Exception {
        start("{}");
        // Drops reports sent during start so that index 0 is the first one caused here.
        game.reports.clear();
        play("1002", "{\"sid\":\"3\"}");
        Map<String, String> r = waitReports(1).get(0);
        assertEquals(Arrays.asList("logingame", "3", "100001", "tok-1"),
                Arrays.asList(r.get("report"), r.get("sid"), r.get("uid"), r.get("token")));
        // A sid of the text "null" is expected to be reported as sid "1".
        play("1002", "{\"sid\":\"null\"}");
        assertEquals("1", waitReports(2).get(1).get("sid"));

        // Shared role fields for messages 1001, 1004 and 1005.
        String role = "\"sid\":\"3\",\"roleName\":\"勇者\",\"roleId\":\"r7\"";
        play("1001", "{" + role + ",\"level\":\"1\"}");
        r = waitReports(3).get(2);
        assertEquals(Arrays.asList("activeLog", "entergame", "勇者", "r7", "1"),
                Arrays.asList(r.get("report"), r.get("type"), r.get("rolename"), r.get("roleid"), r.get("rolelevel")));
        play("1004", "{" + role + "}");
        play("1005", "{" + role + ",\"level\":\"2\"}");
        play("1005", "{" + role + ",\"level\":\"3\"}");
        List<String> types = new ArrayList<>();
        // Message 1004 carries no level, so rolelevel is absent and concatenation gives
        // "createrole:null".
        for (Map<String, String> m : waitReports(6).subList(3, 6)) types.add(m.get("type") + ":" + m.get("rolelevel"));
        assertEquals(Arrays.asList("createrole:null", "levelup:2", "levelup:3"), types);
        // Waits a little longer to prove that no seventh report follows.
        Thread.sleep(200);
        assertEquals(6, game.reports.size());
    }

    @Test
    public void newerVersionIsDownloadedUnpackedAndRecorded() throws Exception {
        // The version list lives under the newest version's folder and names the versions 1.0.0 to
        // 1.0.2.
        FileTool.writeFile("1.0.0\n1.0.1\n1.0.2\n", zips + "/1.0.2/adreversion.txt");
        zip("1.0.1/1.0.1.zip", "res/a.txt", "a1");
        zip("1.0.2/1.0.2.zip", "res/a.txt", "a2");
        // A second archive for 1.0.2 that adds a file in a subfolder.
        zip("1.0.2/1.0.2_1.zip", "res/sub/b.txt", "b2");
        start("{}");
        play("ReqGetVersion", "1.0.2");
        waitSent("ResVersionFinish");
        // One progress payload is expected per downloaded package; here there are two.
        assertEquals(Arrays.asList("1_2", "2_2"), sent("ResVersionUpdate"));
        assertEquals(Arrays.asList("1.0.2"), sent("ResVersionFinish"));
        assertEquals(Arrays.asList("1.0.2"), sent("ResReLoadGame"));
        File preload = new File(APPConfig.ins.getAPP_preloadPath());
        // "a2" and not "a1" shows that the 1.0.2 archive was unpacked after the 1.0.1 one and
        // overwrote its file.
        assertEquals("a2", read(new File(preload, "res/a.txt")));
        assertEquals("b2", read(new File(preload, "res/sub/b.txt")));
        assertEquals("1.0.2", read(new File(APPConfig.ins.getAPP_gameDir(), "version")));
        // The version cache is JSON keyed by version number, kept apart from the game directory.
        JSONObject cache = new JSONObject(read(new File(APPConfig.internalStorage, "fugu/version")));
        assertEquals("1.0.1", cache.getJSONObject("1.0.1").getString("version"));
        assertTrue(cache.has("1.0.2"));

        // same version: finished at once, nothing fetched
        egret.sent.clear();
        // A request count taken before the repeat, so an equal count afterwards shows that nothing
        // was downloaded.
        int served = server.log.size();
        // The same version again is answered synchronously, so no waiting is needed.
        play("ReqGetVersion", "1.0.2");
        assertEquals("ResVersionFinish", egret.sent.get(0)[0]);
        assertEquals(1, egret.sent.size());
        assertEquals(served, server.log.size());
    }

    @Test
    public void updateErrorPaths() throws Exception {
        // The list names 1.0.5, but no 1.0.5 zip is written, so its download must fail.
        FileTool.writeFile("1.0.0\n1.0.5\n", zips + "/1.0.5/adreversion.txt");
        // baseVersion 2 in the config, together with an empty version request, is expected to ask
        // for a new client and send the 2_1 payload.
        start("{\"baseVersion\":2}");
        play("ReqGetVersion", "");
        idle();
        assertEquals("请下载最新游戏客户端", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Arrays.asList("2_1"), sent("ResNeedLoadNewAPP"));
        assertEquals(Arrays.asList("版本号空的"), sent("ResVersionFinish"));

        egret.sent.clear();
        play("ReqGetVersion", "1.0.5");
        waitSent("ResUpdateFail");
        // The failure payload is the URL that could not be fetched.
        assertEquals(Arrays.asList(server.url() + "/res/1.0.5/1.0.5.zip"), sent("ResUpdateFail"));
        // A failed update must write no version file and must leave the app version at 1.0.0.
        assertFalse(new File(APPConfig.ins.getAPP_gameDir(), "version").exists());
        assertEquals("1.0.0", APPVersion.ins.getVersion());

        egret.sent.clear();
        // No folder exists for 9.9.9, so the list itself fails to load and no finish message is
        // sent.
        play("ReqGetVersion", "9.9.9");
        waitSent("ResUpdateFail");
        assertEquals(server.url() + "/res/9.9.9/adreversion.txt", sent("ResUpdateFail").get(0));
        assertTrue(sent("ResVersionFinish").isEmpty());
    }

    @Test
    public void inGameVersionSwitch() throws Exception {
        start("{}");
        // Version "0" is expected to send nothing. "2" is both sent back to the game and
        // persisted.
        play("1009", "0");
        assertTrue(egret.sent.isEmpty());
        play("1009", "2");
        assertEquals(Arrays.asList("2"), sent("ResLoad_inGame"));
        assertEquals("2", read(new File(APPConfig.ins.getAPP_gameDir(), "ingameVersion")));
        assertEquals("2", APPVersion.ins.getIngameVersion());
    }

    @Test
    public void copyOpenUrlAndPrivacyFlag() throws Exception {
        start("{}");
        play("1011", "邀请码ABC");
        ClipboardManager cm = activity.getSystemService(ClipboardManager.class);
        assertEquals("邀请码ABC", cm.getPrimaryClip().getItemAt(0).getText().toString());

        play("1012", "https://example.com/notice");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/notice", intent.getDataString());

        play("1013", "1");
        assertEquals("1", read(new File(APPConfig.ins.getAPP_gameDir(), "hwPrivateCheck")));
        play("ReqGetUserName", "");
        // Four numbers, each followed by a colon.
        assertTrue(sent("ResSafeInsetTop").get(0).matches("\\d+:\\d+:\\d+:\\d+:"));
        // The flag stored by message 1013 comes back as ResHwProtect.
        assertEquals(Arrays.asList("1"), sent("ResHwProtect"));
    }

    @Test
    public void logsAndNativePathPrintThroughGameTool() throws Exception {
        start("{}");
        // Only log lines produced by the messages below are counted.
        ShadowLog.clear();
        play("sendToNative", "hidden");
        play("10001", "{\"roleName\":\"勇者\",\"level\":\"5\",\"url\":\"http://cdn/a.png\"}");
        play("10002", "");
        List<String> logs = gameLogs();
        // Without the debug setting, sendToNative payloads are not logged.
        assertFalse(logs.toString(), logs.contains("Get sendToNative: hidden"));
        assertTrue(logs.contains("勇者,5,http://cdn/a.png"));
        assertTrue(logs.contains("preloadPath: " + APPConfig.ins.getAPP_preloadPath()));

        // With debug set to "1", each of these ids is expected to log its payload.
        APPConfig.ins.setString("debug", "1");
        for (String id : new String[]{"sendToNative", "@onState", "@onError", "@onJSError"}) {
            play(id, "x");
            assertTrue(id, gameLogs().contains("Get " + id + ": x"));
        }
    }

    private static List<String> gameLogs() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameTool")) out.add(item.msg);
        return out;
    }

    @Test
    public void orientationChangesAreSentToTheGame() throws Exception {
        start("{}");
        // Sent before the orientation calls; the test does not rely on it otherwise.
        play("ReqGetUserName", "");
        egret.sent.clear();
        activity.myOrientation.onOrientationChanged(90);
        activity.myOrientation.onOrientationChanged(180);
        activity.myOrientation.onOrientationChanged(270);
        activity.myOrientation.onOrientationChanged(0);
        // Of the four angles only 90 and 270 are expected to reach the game, in that order.
        assertEquals(Arrays.asList("90", "270"), sent("ResOrientationChange"));
        // Counts every message, so no other reply may be sent either.
        assertEquals(2, egret.sent.size());
    }
}
