/*
 * Drives the float view and the person centre dialog end to end under Robolectric, against a local
 * SolsavioServer seeded with one account, two messages, three gifts and one downloadable game.
 * setUp initialises the SDK and waits for the init callback. It then logs in with a direct
 * passport request to fill GrBaseInfo.gSessionObj, records the account name and starts the float
 * view, so each test begins logged in with the float button on the activity window. Tests click
 * through the centre's tabs and poll with waitFor, which idles the main looper between sleeps so
 * that replies posted from background work reach the UI. Every download, including the version
 * update, ends in downloadAndInstall, which runs GrVersionUpdateService and checks the saved file,
 * the FileProvider install intent and the finished notification.
 */
package com.solsavio.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsavio.game.sdk.GRSDK;
import com.solsavio.game.sdk.GrSDKCallBack;
import com.solsavio.game.sdk.connect.GrConnectSDK;
import com.solsavio.game.sdk.plugin.SolsavioHttp;
import com.solsavio.game.sdk.verify.GRToken;
import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.floatView.GrFloatView;
import com.solsavio.mobile.personcenter.GrPersonCenterDialog;
import com.solsavio.mobile.personcenter.fragment.GrGiftFragmentDetail;
import com.solsavio.mobile.personcenter.fragment.GrMsgFragmentDetail;
import com.solsavio.mobile.service.GrVersionUpdateService;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.mobile.widget.view.GrBindingPhoneDialog;
import com.xy.mobile.sqhj1.R;
import com.solsavio.sdk.net.model.LoginReturn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import server.solsavio.SolsavioServer;

/** Logged in against the Solsavio server stand-in: float view, person centre, update. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GrFloatViewPersonCenterTest {

    /**
     * The bytes the server serves as game2.apk; downloadAndInstall compares the saved file against
     * them byte for byte.
     */
    private static final byte[] GAME_APK = "game two apk".getBytes(StandardCharsets.UTF_8);
    /**
     * Static, so only the first test starts a server and every later test in the class reuses it
     * and whatever it has recorded.
     */
    private static SolsavioServer server;
    private Application app;
    private Activity activity;
    /**
     * Integer.MIN_VALUE means no init result has arrived yet; setUp waits until Callback sets it
     * to 0.
     */
    private int initResult = Integer.MIN_VALUE;

    @Before
    public void setUp() throws Exception {
        // Only the first setUp creates the server. Its data object is shared, so only
        // newestVersion is reset for each test.
        if (server == null) {
            // The gifts have counts 5, 0 and 5, and only the third has the last flag set. The
            // tests treat that flag as phone-bound: claiming it without a phone opens the bind
            // dialog.
            server = new SolsavioServer(new SolsavioServer.Data().account("player01", "secret01")
                    .message("开服公告", "新服今日开启").message("维护公告", "周三维护")
                    .gift("新手礼包", 5, "2030-01-01", false).gift("至尊礼包", 0, "2030-01-01", false)
                    .gift("绑定礼包", 5, "2030-01-01", true)
                    .game("2001", "游戏二", "好玩", "game2.apk", GAME_APK)).start();
            // Set before any SDK call, so the SDK's requests reach this server.
            System.setProperty("solsavio.server", server.url());
        }
        // Null means no newer version, so only versionUpdatePromptDownloadsAndInstalls, which sets
        // "1.1", sees an update prompt.
        server.data().newestVersion = null;
        app = RuntimeEnvironment.getApplication();
        // Attaches the application to GRSDK before initSDK runs on the activity.
        GRSDK.getInstance().onAppAttachBaseContext(app, app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the game's init (the example's onCreate), then the own-platform login's end result
        GrConnectSDK.getInstance().initSDK(activity, new Callback());
        // initSDK reports asynchronously; waiting for code 0 keeps the login request from racing
        // the SDK's own setup.
        waitFor(() -> initResult == 0);
        // Logs in with a raw passport request instead of the login dialog. The reply is parsed
        // into LoginReturn and stored as the session the float view and the centre work with.
        GrBaseInfo.gSessionObj = (LoginReturn) SolsavioHttp.getInstance().post()
                .url(server.url() + "/user/sdk_passport.php").params("do=login&uname=player01&pwd=secret01")
                .discover(LoginReturn.class).request();
        // Records player01 under the solsavio_account key in shared preferences, next to the
        // session set above.
        ImageUtils.setSharePreferences(activity, "solsavio_account", "player01");
        // Puts the float button on this activity's window. tearDown removes it so the singleton
        // holds no view from a finished test.
        GrFloatView.getInstance().startFloatView(activity);
    }

    @After
    public void tearDown() {
        GrFloatView.getInstance().onDestroyFloatView();
    }

    @Test
    public void floatViewOpensPersonCentreAndGoesAtLogout() throws Exception {
        // The button is looked up in the decor view because the float view attaches there, not to
        // a layout of the activity.
        View button = activity.getWindow().getDecorView().findViewById(R.id.gr_float_button);
        assertEquals("我的", ((TextView) button).getText().toString());
        button.performClick();
        Dialog centre = ShadowDialog.getLatestDialog();
        assertTrue(centre instanceof GrPersonCenterDialog);
        assertTrue(centre.isShowing());

        // Logout must both remove the float button and dismiss the open centre. It completes
        // asynchronously, so the test polls before checking.
        GrConnectSDK.getInstance().sdkLogout(activity);
        waitFor(() -> activity.getWindow().getDecorView().findViewById(R.id.gr_float_button) == null);
        assertFalse(centre.isShowing());
    }

    @Test
    public void messageDetailMarksReadAndListReloads() throws Exception {
        Dialog centre = openCentre();
        // The message list view only appears after the centre loads messages from the server, so
        // rows are read after it exists.
        waitFor(() -> centre.findViewById(GrR.id.gr_listview_fragment_msg) != null);
        ListView list = centre.findViewById(GrR.id.gr_listview_fragment_msg);
        // Both seeded messages start unread, so the tab shows a count of 2.
        assertEquals("未读", rowText(list, 0, GrR.id.gr_tv_msg_state));
        assertEquals("消息(2)", ((TextView) centre.findViewById(GrR.id.gr_pc_tab_msg)).getText().toString());

        // Clicking row 0 swaps the fragment container's child for a GrMsgFragmentDetail showing
        // the first message's content.
        list.performItemClick(null, 0, 0);
        RelativeLayout fragment = centre.findViewById(GrR.id.gr_pc_fragment);
        assertTrue(fragment.getChildAt(0) instanceof GrMsgFragmentDetail);
        assertEquals("新服今日开启", ((TextView) fragment.findViewById(GrR.id.gr_tv_msg_detail_content)).getText().toString());
        // Opening the detail sends notice_read for notice_id 1 and then reloads the list; the row
        // label changes asynchronously, so it is polled.
        waitFor(() -> "已读".equals(rowText(list, 0, GrR.id.gr_tv_msg_state)));
        assertEquals("1", server.lastRequest("/user/sdk_passport.php", "notice_read").param("notice_id"));
        // Only the opened message changes. The second stays unread, the tab count drops from 2 to
        // 1, and the detail view stays in the container after the reload.
        assertEquals("未读", rowText(list, 1, GrR.id.gr_tv_msg_state));
        assertEquals("消息(1)", ((TextView) centre.findViewById(GrR.id.gr_pc_tab_msg)).getText().toString());
        assertTrue(fragment.getChildAt(0) instanceof GrMsgFragmentDetail);
    }

    @Test
    public void giftsClaimBindPhoneAndMyGiftDetail() throws Exception {
        Dialog centre = openCentre();
        centre.findViewById(GrR.id.gr_pc_tab_gift).performClick();
        ListView list = centre.findViewById(GrR.id.gr_listview_fragment_gift);
        // The gift list fills asynchronously; the count 3 matches the three seeded gifts.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // The first gift has 5 left, so its button offers a claim; the second was seeded with 0,
        // so it shows as all claimed.
        assertEquals("领取", rowText(list, 0, GrR.id.gr_btn_getgift));
        assertEquals("已领完", rowText(list, 1, GrR.id.gr_btn_getgift));

        // The claim opens a code dialog whose text fills in when the reply arrives; this server
        // issues codes starting with "SV".
        row(list, 0).findViewById(GrR.id.gr_btn_getgift).performClick();
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        TextView code = codeDialog.findViewById(GrR.id.gr_tv_gift_code);
        waitFor(() -> code.getText().toString().startsWith("SV"));
        // After a claim the row shows the claimed label and a disabled button. row() inflates a
        // fresh view from the adapter, so it reflects the reloaded data.
        waitFor(() -> "已领取".equals(rowText(list, 0, GrR.id.gr_btn_getgift)));
        assertFalse(row(list, 0).findViewById(GrR.id.gr_btn_getgift).isEnabled());

        // the bound-phone gift on an account without a phone: the bind-phone dialog instead of a claim
        row(list, 2).findViewById(GrR.id.gr_btn_getgift).performClick();
        // player01 has no phone, so claiming the bound gift opens GrBindingPhoneDialog. The last
        // get_gamecode request still reached the server and carries hd set to 1.
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof GrBindingPhoneDialog);
        assertEquals("1", server.lastRequest("/user/sdk_passport.php", "get_gamecode").param("hd"));

        // bound in the same login, the phone-only gift gives its code
        ((TextView) bind.findViewById(GrR.id.gr_bind_phone_number)).setText("13900000003");
        // Asking for a code makes the server record one for this number; the test reads it back
        // with phoneCode.
        bind.findViewById(GrR.id.gr_bind_phone_get_code).performClick();
        waitFor(() -> activity.getString(GrR.string.gr_code_sent).equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) bind.findViewById(GrR.id.gr_bind_phone_code)).setText(server.phoneCode("13900000003"));
        bind.findViewById(GrR.id.gr_bind_phone_submit).performClick();
        // A successful bind closes the dialog. The same session can then claim the bound gift
        // without logging in again.
        waitFor(() -> !bind.isShowing());
        row(list, 2).findViewById(GrR.id.gr_btn_getgift).performClick();
        TextView phoneCode = ShadowDialog.getLatestDialog().findViewById(GrR.id.gr_tv_gift_code);
        waitFor(() -> phoneCode.getText().toString().startsWith("SV"));

        // my gifts (type 1000): the claimed ones, the first opened in the detail view
        centre.findViewById(GrR.id.gr_tv_gift_mine).performClick();
        // The mine list depends on this test's two claims: the first gift and the phone-bound one.
        // Each row's button becomes a view button, and row 0 opens GrGiftFragmentDetail for the
        // first gift.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("查看", rowText(list, 0, GrR.id.gr_btn_getgift));
        row(list, 0).findViewById(GrR.id.gr_btn_getgift).performClick();
        RelativeLayout fragment = centre.findViewById(GrR.id.gr_pc_fragment);
        assertTrue(fragment.getChildAt(0) instanceof GrGiftFragmentDetail);
        assertEquals("新手礼包", ((TextView) fragment.findViewById(GrR.id.gr_tv_gift_detail_name)).getText().toString());
    }

    @Test
    public void gameDownloadNotifiesAndInstalls() throws Exception {
        Dialog centre = openCentre();
        // One game was seeded, so the download list should hold exactly one row.
        centre.findViewById(GrR.id.gr_pc_tab_download).performClick();
        ListView list = centre.findViewById(GrR.id.gr_listview_fragment_download);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("游戏二", rowText(list, 0, GrR.id.gr_tv_gamename));
        row(list, 0).findViewById(GrR.id.gr_btn_download).performClick();
        // The download button opens a confirmation PopupWindow, which Robolectric tracks on the
        // application shadow.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(GrR.id.gr_btn_sure_download).performClick();

        // Confirming starts GrVersionUpdateService with the URL built from the server URL, /files/
        // and the file name. Robolectric only records the intent, so downloadAndInstall runs the
        // service itself.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(server.url() + "/files/game2.apk", started.getStringExtra("url"));
        downloadAndInstall(started, "game2.apk", GAME_APK);
    }

    @Test
    public void versionUpdatePromptDownloadsAndInstalls() throws Exception {
        // A one-element array lets the lambdas write the result code; MIN_VALUE means no result
        // yet.
        final int[] code = {Integer.MIN_VALUE};
        // no newer version: nothing shown
        new SolsaVioVisionUpdate(activity, c -> code[0] = c).checkUpdte(activity, "player01");
        waitFor(() -> code[0] == 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Once the server announces 1.1, the check shows a prompt titled with that version.
        server.data().newestVersion = "1.1";
        new SolsaVioVisionUpdate(activity, c -> code[0] = c).checkUpdte(activity, "player01");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1", shadowOf(prompt).getTitle().toString());
        // The positive click posts work to the main looper. Idling runs it, which reports code 1
        // and starts the download service.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, code[0]);
        Intent started = shadowOf(activity).getNextStartedService();
        // The update's file name and bytes come from the server's data, not from GAME_APK.
        downloadAndInstall(started, server.data().apkName, server.data().apkBytes);
    }

    /** Runs the service as the system would; the finished notification and its tap send the install intent. */
    private void downloadAndInstall(Intent started, String fileName, byte[] expected) throws Exception {
        // The started intent must target GrVersionUpdateService, or building the service below
        // would run the wrong component.
        assertEquals(GrVersionUpdateService.class.getName(), started.getComponent().getClassName());
        // The session object is kept so the test can confirm that running the service leaves the
        // same object in GrBaseInfo.gSessionObj.
        LoginReturn session = GrBaseInfo.gSessionObj;
        // Creates the service and delivers startCommand with flags 0 and startId 1, the step the
        // system would take after startService.
        Robolectric.buildService(GrVersionUpdateService.class, started).create().startCommand(0, 1);
        assertSame(session, GrBaseInfo.gSessionObj);
        // The notifyId extra names the notification the service posts; 0 if the intent lacks it.
        int notifyId = started.getIntExtra("notifyId", 0);
        // The download runs in the background and ends by starting the install activity, so the
        // test polls for it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install data is a content URI from the app's file provider under apk/, not a plain
        // file path.
        assertEquals("content://com.xy.mobile.sqhj1.solsavio.fileprovider/apk/" + fileName, install.getDataString());
        // Querying the URI through the content resolver checks that the provider serves it. Its
        // SIZE column must equal the payload length, for example 12 bytes for "game two apk".
        try (Cursor c = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(expected.length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        // The file saved under SolsavioDownload in external storage must match the served bytes
        // exactly.
        assertArrayEquals(expected, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "SolsavioDownload/" + fileName).toPath()));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(nm).getNotification(notifyId);
        // The finished notification's content intent carries nd2downfinishFlag. Sending it starts
        // the install again with the same URI, and the notification is cancelled.
        assertTrue(shadowOf(done.contentIntent).getSavedIntent().getBooleanExtra("nd2downfinishFlag", false));
        done.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
        assertNull(shadowOf(nm).getNotification(notifyId));
    }

    private Dialog openCentre() {
        // Clicking the float button opens the centre, which is then the most recent dialog.
        activity.getWindow().getDecorView().findViewById(R.id.gr_float_button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static View row(ListView list, int position) {
        // Passing a null convertView makes the adapter build a new row from its current data.
        // Clicks on it reach whatever listeners the adapter sets on that row.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Polls up to 500 times, 20 ms apart (about 10 seconds), idling the main looper after each
     * sleep so posted results run. A final check turns a timeout into a "timed out" failure.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Only onInitResult is used, to hand setUp the code it waits on; the other callbacks are
     * ignored.
     */
    private class Callback implements GrSDKCallBack {
        public void onInitResult(int code) {
            initResult = code;
        }

        public void onInitUserPluginResult(int code) {
        }

        public void onLoginResult(GRToken token) {
        }

        public void onLoginCancel() {
        }

        public void onBindTokenResult(int code) {
        }

        public void onPayResult(int code) {
        }

        public void onLogoutResult(int code) {
        }

        public void onExit() {
        }
    }
}
