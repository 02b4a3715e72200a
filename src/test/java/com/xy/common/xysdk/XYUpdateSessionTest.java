/*
 * Robolectric tests that drive the SDK's update check and APK download, the float ball and shake
 * gesture, the online reports and heartbeat, the exit prompt, and teardown in onDestroy, all
 * against a local XyServer with startup and update routes. One server is started for the whole
 * class, and its host map is published through the "soul.hosts" system property. Before each test,
 * setUp zeroes XYSdk's static resumed count, returns the update routes to their no-update answer,
 * clears recorded reports and grants permissions. launchMain wraps XYPayCenter's update callback
 * so that every verdict is recorded in updateStatus. Tests poll with await, which idles the main
 * looper between checks, and tearDown clears the static login and settings state so that the next
 * test starts logged out.
 */
package com.xy.common.xysdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.DownloadUpActivity;
import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.common.xysdk.util.OaidHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.mobile.sqhj1.MainActivity;
import com.xy.mobile.sqhj1.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

import server.xy.XyServer;
import server.xy.XyStartupRoutes;
import server.xy.XyUpdateRoutes;

/** Forced update and download, float ball and shake, reports and heartbeat, exit, onDestroy. */
@RunWith(RobolectricTestRunner.class)
public class XYUpdateSessionTest {
    private static XyServer server;
    /**
     * Holds the update routes that tests switch with serveApk or noUpdate and whose recorded
     * reports they query by name.
     */
    private static XyUpdateRoutes updates;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every value passed to the update callback, in call order; true means a forced update, and
     * tests read index 0.
     */
    private final List<Boolean> updateStatus = new ArrayList<>();
    /**
     * Controller for the activity built by launchMain; tearDown uses it to finish the lifecycle of
     * an activity that a test left alive.
     */
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new XyServer();
        new XyStartupRoutes(server);
        updates = new XyUpdateRoutes(server);
        server.start();
        // Set before any test builds an activity, so the setting is already in place when SDK code
        // runs; stopServer clears it again so other classes see no override.
        System.setProperty("soul.hosts", server.hostMap("sdk-api.example", "update.example"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("soul.hosts");
    }

    @Before
    public void setUp() throws Exception {
        // resumedCount is a private static field, so reflection is needed; setInt(null, 0) writes
        // the static value rather than an instance field.
        java.lang.reflect.Field count = XYSdk.class.getDeclaredField("resumedCount");
        count.setAccessible(true);
        count.setInt(null, 0); // activities other tests left started
        // Each test starts from the no-update answer; only the tests that call serveApk get an
        // update.
        updates.noUpdate();
        updates.reports.clear();
        // Granted before any activity is built, so the code under test finds both permissions
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // The onDestroy test destroys the activity itself, so isDestroyed prevents running
        // pause/stop/destroy a second time; main stays null in tests that never call launchMain.
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
        // These are statics that outlive the test, so clearing them keeps one test's login or
        // hidden ball from leaking into the next.
        XYSdk.userInfo = null;
        XYSdk.settings = null;
        StringUtils.isLogined = false;
        StringUtils.isHideFloat = false;
    }

    private MainActivity launchMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Read after setup() so it captures the callback the activity installed; the wrapper
        // records each verdict and then forwards it, so the game still sees every call.
        final com.xy.common.xysdk.Interface.XYUpdateCallback given = XYPayCenter.instance().xyUpdateCallback;
        XYPayCenter.instance().xyUpdateCallback = isforce -> {
            updateStatus.add(isforce);
            given.onUpdateStatus(isforce);
        };
        return main.get();
    }

    /** What the agreement's success() does, unless the start flow did it already. */
    private void sdkOnCreate(MainActivity activity) {
        // Identity check: if the start flow already made this activity StringUtils.gameActivity,
        // XYSdk.onCreate is not run again.
        if (StringUtils.gameActivity != activity) {
            XYSdk.onCreate(activity);
        }
    }

    private void logIn() {
        // Sets the static user directly instead of going through a login; the reports test expects
        // exactly this id "1001" and token "tok-1001".
        XYSdk.userInfo = new XYUserInfo();
        XYSdk.userInfo.id = "1001";
        XYSdk.userInfo.token = "tok-1001";
        StringUtils.isLogined = true;
    }

    /**
     * Polls for up to 20 s of wall time. Each round idles the main looper so that callbacks posted
     * from worker threads run, then sleeps 10 ms so those threads and the server can progress.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * True if any report under name has a key whose string form starts with value. Because this is
     * a prefix match, "PackUpdateTime-" matches any suffix, and a report state of "10" would
     * satisfy "1"; a missing key becomes "null" through String.valueOf.
     */
    private static boolean reported(String name, String key, String value) {
        for (XyUpdateRoutes.Report r : updates.reports(name)) {
            if (String.valueOf(r.params.get(key)).startsWith(value)) {
                return true;
            }
        }
        return false;
    }

    private static TextView text(AlertDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /**
     * The app's external Downloads files directory plus "apkDownloads"; the tests plant, check and
     * count APK files here.
     */
    private static File apkDir(Application app) {
        return new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "apkDownloads");
    }

    @Test
    public void forcedUpdateDownloadsWithProgressAndInstallsTheFile() throws Exception {
        // A seeded Random makes the bytes repeatable. 300 × 1024 = 307200 bytes, and 307200 /
        // 1048576 ≈ 0.293, which is why the size text is expected to end at "0.29M/0.29M".
        byte[] apk = new byte[300 * 1024];
        new Random(6).nextBytes(apk);
        updates.serveApk("sqhj1-2.apk", apk, 2);
        // A leftover APK plus a saved version whose file does not exist; the update check must
        // delete the first and clear the second, as asserted after the callback fires.
        File stale = new File(apkDir(app), "xyapk_old.apk");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), new byte[]{1});
        OaidHelper.setSavedVersion(app, "xyapk_gone");
        // The age notice "16" is expected to reappear in the finished dialog's text as "suitable
        // for players 16 and over".
        XYSdk.settings = new XY2Settings();
        XYSdk.settings.game_age_notice = "16";

        MainActivity activity = launchMain();
        XYSdk.checkUpdate(activity, XYSdk.gameId);
        await(() -> !updateStatus.isEmpty());
        assertEquals(true, updateStatus.get(0));
        assertFalse(stale.exists());
        assertEquals("", OaidHelper.getSavedVersion(app));

        // A forced update starts DownloadUpActivity; its intent is replayed through Robolectric so
        // that the real activity and its dialog are built.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadUpActivity.class.getName(), started.getComponent().getClassName());
        DownloadUpActivity dua = Robolectric.buildActivity(DownloadUpActivity.class, started).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView title = text(dialog, R.id.xy_tv_title_update);
        TextView action = text(dialog, R.id.xy_btn_action_update);
        assertEquals("游戏更新提示", title.getText().toString());
        assertEquals("立即更新", action.getText().toString());

        // The download runs off the main thread and posts its progress. Running one looper task at
        // a time samples each intermediate percent and size text, and the loop sleeps while the
        // looper is idle until the title reads "游戏下载完毕" (download finished).
        action.performClick();
        Set<String> percents = new LinkedHashSet<>();
        Set<String> sizes = new LinkedHashSet<>();
        long end = System.currentTimeMillis() + 20000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!"游戏下载完毕".contentEquals(title.getText())) {
            assertTrue("download timed out", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
                percents.add(text(dialog, R.id.xy_tv_percent_update).getText().toString());
                sizes.add(text(dialog, R.id.xy_tv_size_update).getText().toString());
            }
        }
        // More than five distinct percent values shows that progress advanced in steps rather than
        // jumping straight to 100%.
        assertTrue(percents.toString(), percents.size() > 5 && percents.contains("100%"));
        assertTrue(sizes.toString(), sizes.size() > 3 && sizes.contains("0.29M/0.29M"));
        assertTrue(text(dialog, R.id.xy_tv_context_update).getText().toString().endsWith("本游戏适合16岁以上玩家"));
        assertEquals("点击安装", action.getText().toString());
        await(() -> reported("openisclick", "state", "PackUpdateTime-"));

        // The second click, on "点击安装" (install), must start ACTION_VIEW with the APK MIME type.
        // The URI's last segment must contain the non-empty saved version, and reading it through
        // the content resolver must return the served bytes unchanged.
        action.performClick();
        Intent install = shadowOf(dua).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        String saved = OaidHelper.getSavedVersion(app);
        assertTrue(install.getData().getLastPathSegment().contains(saved) && !saved.isEmpty());
        assertArrayEquals(apk, new java.io.DataInputStream(app.getContentResolver().openInputStream(install.getData())).readAllBytes());
    }

    @Test
    public void savedVersionInstallsItsFileOrFallsBackToTheUpdateDialog() throws Exception {
        // The file name matches the saved version "xyapk_v2", so the dialog opens already in its
        // finished state and installs this file without downloading.
        File file = new File(apkDir(app), "xyapk_v2.apk");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{7, 7});
        OaidHelper.setSavedVersion(app, "xyapk_v2");
        Intent intent = new Intent(app, DownloadUpActivity.class).putExtra("downloadUrl", "https://update.example/xyapk/x.apk");

        DownloadUpActivity dua = Robolectric.buildActivity(DownloadUpActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("游戏下载完毕", text(dialog, R.id.xy_tv_title_update).getText().toString());
        text(dialog, R.id.xy_btn_action_update).performClick();
        assertEquals("xyapk_v2.apk", shadowOf(dua).getNextStartedActivity().getData().getLastPathSegment());

        // The same intent is used again with the saved version still set but no file, so the click
        // must start nothing, clear the saved version and turn the still-showing dialog back into
        // the update prompt.
        file.delete();
        dua = Robolectric.buildActivity(DownloadUpActivity.class, intent).setup().get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        text(dialog, R.id.xy_btn_action_update).performClick();
        assertNull(shadowOf(dua).getNextStartedActivity());
        assertEquals("", OaidHelper.getSavedVersion(app));
        assertTrue(dialog.isShowing());
        assertEquals("游戏更新提示", text(dialog, R.id.xy_tv_title_update).getText().toString());
        assertEquals("立即更新", text(dialog, R.id.xy_btn_action_update).getText().toString());
    }

    @Test
    public void wrongMd5DropsTheDownloadAndOffersNoInstall() throws Exception {
        // 64 KiB of zeros are served while the intent carries a fileMd5 that does not match them.
        // After downloading, the activity must show the failure toast, keep the title at "游戏正在更新中"
        // (updating), leave apkDir empty and save no version.
        updates.serveApk("sqhj1-3.apk", new byte[64 * 1024], 3);
        Intent intent = new Intent(app, DownloadUpActivity.class).putExtra("downloadUrl", "https://update.example/xyapk/sqhj1-3.apk")
                .putExtra("fileMd5", "0123456789abcdef0123456789abcdef");
        Robolectric.buildActivity(DownloadUpActivity.class, intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        text(dialog, R.id.xy_btn_action_update).performClick();
        // The toast comes from the download's failure path off the main thread, so the test waits
        // for it rather than asserting at once.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("游戏更新下载失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        assertEquals("游戏正在更新中", text(dialog, R.id.xy_tv_title_update).getText().toString());
        assertEquals(0, apkDir(app).list().length);
        assertEquals("", OaidHelper.getSavedVersion(app));
    }

    @Test
    public void noUpdateReportsFalseAndStartsNoDownload() throws Exception {
        // Set beforehand to show that a no-update answer also clears the saved version.
        OaidHelper.setSavedVersion(app, "xyapk_v1");
        MainActivity activity = launchMain();
        XYSdk.checkUpdate(activity, XYSdk.gameId);
        await(() -> !updateStatus.isEmpty());
        assertEquals(false, updateStatus.get(0));
        assertEquals("", OaidHelper.getSavedVersion(app));
        Intent next;
        // Drains every started intent, so a DownloadUpActivity launch anywhere in the queue fails
        // the test.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            assertFalse(DownloadUpActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /**
     * Searches only the decor view's direct children for the TextView labelled "助手" (assistant).
     * It returns the view only while it is VISIBLE, so null means either absent or hidden.
     */
    private static View floatBall(MainActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View v = decor.getChildAt(i);
            if (v instanceof TextView && "助手".contentEquals(((TextView) v).getText())) {
                return v.getVisibility() == View.VISIBLE ? v : null;
            }
        }
        return null;
    }

    @Test
    public void floatBallShowsWhenLoggedInHidesOnPauseAndShakeUndoesHideForever() throws Exception {
        // The accelerometer is added before launch so that the SDK can find it when it registers
        // its listeners; the shadow then delivers the synthetic readings to them.
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        logIn();
        MainActivity activity = launchMain();
        sdkOnCreate(activity);
        assertNotNull(floatBall(activity));
        // Pausing hides the ball and sets nativeAndroid.paused; resuming shows the ball and clears
        // the flag.
        main.pause();
        assertNull(floatBall(activity));
        assertTrue(activity.nativeAndroid.paused);
        main.resume();
        assertFalse(activity.nativeAndroid.paused);

        // The ball's dialog is confirmed with the positive button, and the hide must then survive
        // a pause/resume cycle.
        floatBall(activity).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(floatBall(activity));
        main.pause().resume();
        assertNull(floatBall(activity));

        // The first reading (20, -20, 9.8) leaves the ball hidden, while the second (-28, 0, 9.8)
        // restores it; it then stays visible across pause/resume, so the shake cancels the lasting
        // hide.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{20, -20, 9.8f}).build());
        assertNull(floatBall(activity));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{-28, 0, 9.8f}).build());
        assertNotNull(floatBall(activity));
        main.pause().resume();
        assertNotNull(floatBall(activity));
    }

    @Test
    public void reportsAndHeartbeatReachTheServerWithTheUserId() throws Exception {
        logIn();
        MainActivity activity = launchMain();
        sdkOnCreate(activity);
        // After onCreate, four reports must arrive: online state "1", an openisclick with type "2"
        // and state "0", a heartbeat, and getGameOnlineTimeInfo, all carrying uid 1001.
        await(() -> reported("gameonlineout", "state", "1")
                && reported("openisclick", "uid", "1001")
                && reported("heartbeat", "uid", "1001")
                && reported("getGameOnlineTimeInfo", "uid", "1001"));
        XyUpdateRoutes.Report online = updates.reports("gameonlineout").get(0);
        assertEquals("1001", online.params.get("uid"));
        assertEquals("tok-1001", online.params.get("token"));
        XyUpdateRoutes.Report tick = updates.reports("openisclick").get(0);
        assertEquals("2", tick.params.get("type"));
        assertEquals("0", tick.params.get("state"));

        // The heartbeat follows the main looper's clock: idling it forward five minutes must
        // produce exactly one more beat.
        int beats = updates.reports("heartbeat").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        await(() -> updates.reports("heartbeat").size() == beats + 1);

        // Pausing and stopping the activity must report the offline state "0".
        main.pause().stop();
        await(() -> reported("gameonlineout", "state", "0"));
    }

    /**
     * Collects only the dialogs still showing whose message is "确定退出游戏吗" (confirm exit), so
     * dismissed prompts are not counted.
     */
    private static List<AlertDialog> exitDialogs() {
        List<AlertDialog> list = new ArrayList<>();
        for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && "确定退出游戏吗".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                list.add((AlertDialog) d);
            }
        }
        return list;
    }

    @Test
    public void backKeyAsksOnceCancelKeepsTheGameConfirmExits() {
        MainActivity activity = launchMain();
        activity.userid = 1001;
        // A full key down/up pair must open exactly one prompt. Cancelling must leave the game
        // running, and nativeAndroid.exited must stay false.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        List<AlertDialog> asked = exitDialogs();
        assertEquals(1, asked.size());
        AlertDialog ask = asked.get(0);
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing() || activity.isFinishing() || activity.nativeAndroid.exited);

        activity.onBackPressed();
        ask = exitDialogs().get(0);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.nativeAndroid.exited && activity.isFinishing());
        // ShadowProcess records the kill of the test's own pid without ending the JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void onDestroyReportsOfflineStopsTimerAndHeartbeatAndUnregisters() throws Exception {
        logIn();
        MainActivity activity = launchMain();
        sdkOnCreate(activity);
        await(() -> reported("heartbeat", "uid", "1001"));
        main.pause().stop().destroy();
        // Destroying the activity must send a gameonlineout report with destroy "1".
        await(() -> reported("gameonlineout", "destroy", "1"));

        // No receiver filtering "activity_control" may remain registered after destroy.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(w.getIntentFilter().hasAction("activity_control"));
        }
        java.lang.reflect.Field timer = XYSdk.class.getDeclaredField("refreshTimer");
        timer.setAccessible(true);
        try {
            ((java.util.Timer) timer.get(null)).schedule(new java.util.TimerTask() {
                public void run() {
                }
            }, 1);
            fail("timer still running");
        } catch (IllegalStateException cancelled) {
        }
        // Six looper minutes plus 300 ms of real time for any request already in flight must add
        // no heartbeat.
        int beats = updates.reports("heartbeat").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        Thread.sleep(300);
        assertEquals(beats, updates.reports("heartbeat").size());
    }
}
