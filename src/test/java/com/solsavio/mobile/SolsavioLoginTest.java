/*
 * Drives the own-platform login and account dialogs the way a game would, against a fresh local
 * SolsavioServer for every test. The game callback records each event as a string in calls and
 * keeps the last GRToken, and tests wait on these with await. await idles the main looper and
 * sleeps until a condition holds. Each test calls start() for a new activity and initSDK, then
 * works dialogs by view id. stop() clears dialogs and, through reflection, GRSDK's tokenData and
 * GrConnectSDK's progressDialog, because those singletons outlive each test.
 */
package com.solsavio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsavio.game.sdk.GRSDK;
import com.solsavio.game.sdk.GrSDKCallBack;
import com.solsavio.game.sdk.connect.GrConnectSDK;
import com.solsavio.game.sdk.verify.GRToken;
import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.dialog.GrBindPhoneGiftTipsDialog;
import com.solsavio.mobile.dialog.GrForgetPwdDialog;
import com.solsavio.mobile.dialog.GrLoginDialog;
import com.solsavio.mobile.dialog.GrRegisterDialog;
import com.solsavio.mobile.dialog.common.GrExitDialog;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.mobile.widget.view.GrBindingPhoneDialog;
import com.solsavio.mobile.widget.view.GrRegisterAgreementDialog;
import com.solsavio.sdk.net.model.RegInfo;
import com.solsavio.sdk.net.utilss.MD5;
import com.solsavio.statistics.util.GrRUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import server.solsavio.SolsavioServer;

/** Own-platform login and account jobs, driven like the example game with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SolsavioLoginTest {

    /**
     * Path of the passport endpoint; server.requests filters by it and an action name such as
     * "login" or "unlogin".
     */
    private static final String PASSPORT = "/user/sdk_passport.php";
    private SolsavioServer server;
    private Activity act;
    /**
     * Thread-safe list and volatile token, so the polling test thread sees writes from whichever
     * thread the SDK calls back on.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private volatile GRToken token;

    /**
     * Each event becomes a string such as "init 0", "login player01", "cancel", "logout -81" or
     * "exit", matched exactly by the waits below.
     */
    private final GrSDKCallBack game = new GrSDKCallBack() {
        public void onInitResult(int code) { calls.add("init " + code); }
        public void onInitUserPluginResult(int code) { }
        public void onLoginResult(GRToken t) { token = t; calls.add("login " + t.getUsername()); }
        public void onLoginCancel() { calls.add("cancel"); }
        public void onBindTokenResult(int code) { }
        public void onPayResult(int code) { }
        public void onLogoutResult(int code) { calls.add("logout " + code); }
        public void onExit() { calls.add("exit"); }
    };

    @Before
    public void startServer() throws Exception {
        // A new server per test, so accounts, phones and codes from one test never reach another;
        // player01 is given phone 13800000001.
        server = new SolsavioServer().start();
        server.addAccount("player01", "secret01", "13800000001");
        // Set before the SDK is touched, so its requests go to this server.
        System.setProperty("solsavio.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        GRSDK.getInstance().onAppAttachBaseContext(app, app);
        // onAppCreate runs after onAppAttachBaseContext, the same order the application would use.
        GRSDK.getInstance().onAppCreate(app);
    }

    /** Leaves no login behind for the next test class: the SDK's singletons outlive the test. */
    @After
    public void stop() {
        // Removes every open login dialog so none stays attached to a finished activity.
        GrLoginControl.clearAllDialog();
        // Clears the stored token and progress dialog on the singletons, so a later test does not
        // start logged in or reuse a stale dialog.
        ReflectionHelpers.setField(GRSDK.getInstance(), "tokenData", null);
        ReflectionHelpers.setField(GrConnectSDK.getInstance(), "progressDialog", null);
        server.stop();
    }

    /** The game's start: initSDK on a new Activity, the own platform answered by state.php. */
    private void start() {
        // A new activity every time, and calls cleared, so a second start() in one test waits only
        // for its own "init 0".
        act = Robolectric.buildActivity(Activity.class).setup().get();
        calls.clear();
        GrConnectSDK.getInstance().initSDK(act, game);
        await(() -> calls.contains("init 0"));
    }

    private void await(BooleanSupplier done) {
        // Up to 800 rounds, 10 ms apart (about 8 seconds). It idles before each check and once
        // more before the final assert, so posted results are counted.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** The showing dialog of that type (the login's progress dialog may have come up after it). */
    private static Dialog showing(Class<? extends Dialog> type) {
        // getLatestDialog is not enough here: another dialog, such as login progress, may have
        // been shown after the one wanted.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return d;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not showing");
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void set(Dialog d, int id, String s) {
        ((TextView) d.findViewById(id)).setText(s);
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    private boolean floatViewShown() {
        // The id is looked up by name at run time rather than through an R constant.
        int id = act.getResources().getIdentifier("gr_float_button", "id", act.getPackageName());
        return act.getWindow().getDecorView().findViewById(id) != null;
    }

    private void awaitToast(String expected) {
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** sdkLogin until the login dialog shows an account (history or fast register). */
    private Dialog openLoginDialog() {
        GrConnectSDK.getInstance().sdkLogin(act);
        // A non-empty account field shows the dialog has filled it, either from history or from a
        // fast registration.
        await(() -> latest() instanceof GrLoginDialog && latest().isShowing()
                && text(latest(), GrR.id.gr_account_login_account).length() > 0);
        return latest();
    }

    /** Fills the fields and taps login with the agreement ticked (it starts unticked: protocol state 1). */
    private void tapLogin(Dialog d, String name, String pwd) {
        ((CheckBox) d.findViewById(GrR.id.gr_cbox_showpwd)).setChecked(true);
        set(d, GrR.id.gr_account_login_account, name);
        set(d, GrR.id.gr_account_login_password, pwd);
        // Each tap re-ticks the agreement box and overwrites both fields, so repeated calls on one
        // dialog do not depend on earlier input.
        click(d, GrR.id.gr_account_login_log);
    }

    private void loginAs(String name, String pwd) {
        // Cleared first, so the wait below sees only this login's token.
        token = null;
        tapLogin(openLoginDialog(), name, pwd);
        await(() -> token != null);
        assertEquals(name, token.getUsername());
    }

    @Test
    public void firstLoginShowsNoticeFastRegistersAndLogsIn() {
        // A notice image makes the first sdkLogin show a notice dialog, which then fetches
        // /files/notice.png from the server.
        server.data().noticeImage = new byte[]{1, 2, 3};
        final List<RegInfo> regs = new CopyOnWriteArrayList<>();
        // Captures the RegInfo handed to the register listener when the SDK fast-registers an
        // account.
        GrControlCenter.getInstance().setRegisterListener(new SolsaVioCallBackListener.OnRegisterCallbackListener() {
            public void handleMessage(Message msg) {
                regs.add((RegInfo) msg.obj);
            }
        });
        start();
        GrConnectSDK.getInstance().sdkLogin(act);
        // The notice dialog is recognised by its close button, since it appears before any login
        // dialog.
        await(() -> latest() != null && latest().findViewById(GrR.id.gr_notice_close) != null);
        assertEquals("公告", text(latest(), GrR.id.gr_notice_title));
        await(() -> !server.requests("/files/notice.png", null).isEmpty());
        click(latest(), GrR.id.gr_notice_close);

        // Closing the notice leads to the login dialog. With no history the SDK fast-registers, so
        // the filled name equals the RegInfo's u and the filled password equals the one the server
        // stored.
        await(() -> latest() instanceof GrLoginDialog && !regs.isEmpty());
        Dialog d = latest();
        String name = text(d, GrR.id.gr_account_login_account);
        String pwd = text(d, GrR.id.gr_account_login_password);
        assertEquals(name, regs.get(0).getU());
        assertEquals(pwd, server.account(name).pwd);
        // The fast registration also saves a picture file whose name starts with
        // "solsavio_account_".
        File pics = act.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        assertTrue(pics.list()[0].startsWith("solsavio_account_"));

        // Opening and closing the agreement dialog must not tick the box, so the next tap is
        // refused with the agreement toast.
        click(d, GrR.id.gr_tv_login_agreement);
        assertTrue(latest() instanceof GrRegisterAgreementDialog);
        click(latest(), GrR.id.gr_agreement_close);
        assertFalse(((CheckBox) d.findViewById(GrR.id.gr_cbox_showpwd)).isChecked());
        click(d, GrR.id.gr_account_login_log);
        assertEquals(GrRUtil.getString(act, "gr_user_agreement_right"), ShadowToast.getTextOfLatestToast());
        // A short name and a five-character password are each refused locally with their own
        // toast; the server receives no login request.
        tapLogin(d, "abc", pwd);
        assertEquals(act.getString(GrR.string.gr_grAcount_check), ShadowToast.getTextOfLatestToast());
        tapLogin(d, name, "12345");
        assertEquals(act.getString(GrR.string.gr_password_null), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests(PASSPORT, "login").isEmpty());

        // With valid input the dialog closes, the game receives the token and the float view
        // appears.
        tapLogin(d, name, pwd);
        await(() -> token != null);
        assertEquals(name, token.getUsername());
        assertFalse(d.isShowing());
        assertTrue(floatViewShown());
    }

    /** Jobs 2 and the result mapping: -98 server message, -96, -97, -99 with their toasts and codes. */
    @Test
    public void loginFailuresToastAndReportTheirCodes() {
        start();
        Dialog d = openLoginDialog();
        final List<Integer> codes = new CopyOnWriteArrayList<>();
        // Replaces the static process listener so each finished attempt adds its code here.
        SolsaVioCallBackListener.onLoginProcessListener = new SolsaVioCallBackListener.OnLoginProcessListener() {
            public void finishLoginProcess(int code) { codes.add(code); }
            public void finishLogoutProcess(int code) { }
        };
        // A wrong password makes the server's own message, "密码错误", the toast.
        tapLogin(d, "player01", "wrongpw1");
        await(() -> codes.size() == 1);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        tapLogin(d, "bad name", "secret01");
        await(() -> codes.size() == 2);
        assertEquals(act.getString(GrR.string.gr_input_form_error), ShadowToast.getTextOfLatestToast());
        tapLogin(d, "null", "secret01"); // the stand-in takes "null" as a missing name: error -5
        await(() -> codes.size() == 3);
        assertEquals(act.getString(GrR.string.gr_error_parameters), ShadowToast.getTextOfLatestToast());
        // Stopping the server makes the next attempt fail with the network error toast.
        server.stop();
        tapLogin(d, "player01", "secret01");
        await(() -> codes.size() == 4);
        assertEquals(act.getString(GrR.string.gr_network_error), ShadowToast.getTextOfLatestToast());
        // In order: the wrong password gives -4, the malformed name and "null" each give -100, and
        // the stopped server gives -3.
        assertEquals(List.of(-4, -100, -100, -3), codes);
        // No attempt closes the dialog or reaches the game's onLoginResult.
        assertTrue(d.isShowing());
        assertNull(token);

        // auto login (after a register) without network reports one failure
        GrLoginControl.getInstance().startAutoLogin(act, "player01", "secret01", true, "100", "autoLogin",
                GrControlCenter.getInstance());
        // A single idle, with no await, is enough for the auto login with the server stopped to
        // add a fifth code, -100.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(-4, -100, -100, -3, -100), codes);
    }

    @Test
    public void loginWithoutNetworkStillOpensTheLoginDialog() {
        start();
        // With the server stopped before sdkLogin, the login dialog must still open.
        server.stop();
        GrConnectSDK.getInstance().sdkLogin(act);
        await(() -> latest() instanceof GrLoginDialog && latest().isShowing());
    }

    @Test
    public void historyShowsLastAccountAndDropdownFillsTheChosenOne() {
        start();
        Dialog d = openLoginDialog();
        // The fast-registered name from the first dialog, which becomes the second history entry.
        String fast = text(d, GrR.id.gr_account_login_account);
        tapLogin(d, "player01", "secret01");
        await(() -> token != null);

        // On a second start the history puts the last account, player01, in the field.
        start();
        d = openLoginDialog();
        assertEquals("player01", text(d, GrR.id.gr_account_login_account));
        click(d, GrR.id.gr_account_login_more);
        // The dropdown is the dialog's private "pop" field, whose content is a ListView. Position
        // 1 holds the fast-registered name.
        ListView list = (ListView) ((PopupWindow) ReflectionHelpers.getField(d, "pop")).getContentView();
        assertEquals(2, list.getAdapter().getCount());
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        assertEquals(fast, ((TextView) row.getChildAt(0)).getText().toString());
        // Clicking the entry's first child puts that name into the account field.
        row.getChildAt(0).performClick();
        assertEquals(fast, text(d, GrR.id.gr_account_login_account));
        token = null;
        // The test never types a password here, so the login succeeds only with whatever the
        // dialog filled in for the chosen account.
        click(d, GrR.id.gr_account_login_log);
        await(() -> token != null);
        assertEquals(fast, token.getUsername());
    }

    @Test
    public void registerDialogRegistersAndLogsInOrShowsTheServerMessage() {
        start();
        Dialog login = openLoginDialog();
        // The register button on the login dialog opens GrRegisterDialog on top of it.
        click(login, GrR.id.gr_account_login_reg);
        Dialog reg = latest();
        assertTrue(reg instanceof GrRegisterDialog);
        set(reg, GrR.id.gr_register_account, "player01");
        set(reg, GrR.id.gr_register_password, "newpass1");
        click(reg, GrR.id.gr_register_submit);
        // Registering an existing name shows the server's message as a toast, and the register
        // dialog stays open.
        awaitToast("该账号已被注册");
        assertTrue(reg.isShowing());

        set(reg, GrR.id.gr_register_account, "newbie01");
        // Only the name changes; the password field still holds "newpass1". On success the account
        // is logged in and both dialogs close.
        click(reg, GrR.id.gr_register_submit);
        await(() -> token != null);
        assertEquals("newbie01", token.getUsername());
        assertFalse(reg.isShowing());
        assertFalse(login.isShowing());
    }

    @Test
    public void forgotPasswordChecksTheCodeAndSetsANewPassword() {
        start();
        Dialog login = openLoginDialog();
        click(login, GrR.id.gr_login_forget_password);
        Dialog d = latest();
        assertTrue(d instanceof GrForgetPwdDialog);
        set(d, GrR.id.gr_forget_account, "player01");
        set(d, GrR.id.gr_forget_phone, "13800000001");
        set(d, GrR.id.gr_forget_code, "000000");
        // Submitting before any code was requested shows "请先获取验证码".
        click(d, GrR.id.gr_forget_submit);
        awaitToast("请先获取验证码");
        // Requesting a code makes the server record one for the phone; the test reads it back with
        // phoneCode.
        click(d, GrR.id.gr_forget_get_code);
        awaitToast(act.getString(GrR.string.gr_code_sent));
        set(d, GrR.id.gr_forget_code, server.phoneCode("13800000001"));
        // The same submit button works in two stages: first it checks the code, then, with a new
        // password entered, it resets the password.
        click(d, GrR.id.gr_forget_submit);
        awaitToast(act.getString(GrR.string.gr_code_checked));
        set(d, GrR.id.gr_forget_new_password, "renewed1");
        click(d, GrR.id.gr_forget_submit);
        awaitToast(act.getString(GrR.string.gr_reset_password_ok));
        assertFalse(d.isShowing());

        // After the reset the old password is refused with the server's message and the new one
        // logs in.
        tapLogin(login, "player01", "secret01");
        awaitToast("密码错误");
        tapLogin(login, "player01", "renewed1");
        await(() -> token != null);
    }

    @Test
    public void bindPhoneOfferedAfterLoginWhenTheGiftRuleIsOn() {
        // Turns the phone-gift rule on and adds player02 without a phone, so a login can offer the
        // bind.
        server.data().bindPhoneGiftRule = 1;
        server.addAccount("player02", "secret02", null);
        start();
        // The rule reaches shared preferences asynchronously after init, so the test waits for it
        // before logging in.
        await(() -> ImageUtils.getStringKeyForBoolValue(act, "GAME_BIND_PHONE_GIFT_RULE"));
        loginAs("player02", "secret02");
        // showing() is used because the tips dialog may not be the most recent dialog.
        click(showing(GrBindPhoneGiftTipsDialog.class), GrR.id.gr_bind_tips_go);
        Dialog d = latest();
        assertTrue(d instanceof GrBindingPhoneDialog);
        set(d, GrR.id.gr_bind_phone_number, "13900000002");
        click(d, GrR.id.gr_bind_phone_get_code);
        awaitToast(act.getString(GrR.string.gr_code_sent));
        set(d, GrR.id.gr_bind_phone_code, server.phoneCode("13900000002"));
        click(d, GrR.id.gr_bind_phone_submit);
        awaitToast(act.getString(GrR.string.gr_bind_phone_ok));
        // The bind is checked on the server's record, not only through the toast.
        assertEquals("13900000002", server.account("player02").phone);
    }

    @Test
    public void storedLoginLogsInWithoutTheDialog() {
        start();
        // Adds SOLSAVIO_VERSION_TAG 1 to the package's meta-data; metaData may be null on a fresh
        // package, so a Bundle is created if needed.
        ApplicationInfo info = shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName()).applicationInfo;
        info.metaData = info.metaData != null ? info.metaData : new Bundle();
        info.metaData.putInt("SOLSAVIO_VERSION_TAG", 1);
        loginAs("player01", "secret01");
        // After login the password is kept in preferences as its MD5, not as plain text.
        assertEquals(MD5.getMD5String("secret01"), ImageUtils.getStringKeyForValue(act, "solsavio_password"));
        // Reset so the check below covers only the dialogs of the second start.
        ShadowDialog.reset();
        start();
        token = null;
        GrConnectSDK.getInstance().sdkLogin(act);
        await(() -> token != null);
        assertEquals("player01", token.getUsername());
        // The second sdkLogin must deliver player01's token without showing any GrLoginDialog.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof GrLoginDialog);
        }
    }

    @Test
    public void logoutExitAndBackKeyGoThroughTheExitDialog() {
        start();
        loginAs("player01", "secret01");
        GrConnectSDK.getInstance().sdkLogout(act);
        // Logout reports -81 to the game, removes the float view and sends exactly one unlogin
        // request.
        await(() -> calls.contains("logout -81"));
        assertFalse(floatViewShown());
        assertEquals(1, server.requests(PASSPORT, "unlogin").size());

        Dialog d = openLoginDialog();
        // Back in the login dialog opens GrExitDialog; confirming it reaches the game as onExit.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        await(() -> latest() instanceof GrExitDialog);
        click(latest(), GrR.id.gr_exit_sure);
        await(() -> calls.contains("exit"));
    }

    @Test
    public void changePasswordReports83Or84() {
        start();
        loginAs("player01", "secret01");
        final List<Integer> codes = new CopyOnWriteArrayList<>();
        SolsaVioCallBackListener.OnCallbackListener cb = codes::add;
        // The wrong old password reports -84 and the correct one -83; the server then holds
        // "changed1".
        GrControlCenter.getInstance().changePassword(act, "player01", "wrongold", "changed1", cb);
        await(() -> codes.size() == 1);
        GrControlCenter.getInstance().changePassword(act, "player01", "secret01", "changed1", cb);
        await(() -> codes.size() == 2);
        assertEquals(List.of(-84, -83), codes);
        assertEquals("changed1", server.account("player01").pwd);
    }

    @Test
    public void cancelReachesTheGame() {
        start();
        openLoginDialog();
        // Message -1 on the process listener is what reaches the game as onLoginCancel.
        SolsaVioCallBackListener.onLoginProcessListener.sendEmptyMessage(-1);
        await(() -> calls.contains("cancel"));
    }

    @Test
    public void failedVerifyToastsAndLeavesTheGameLoggedOut() {
        // The server answers verification under a different path, so the SDK's single request to
        // /auth fails. The failure shows a network toast, and the game gets no token.
        server.data().authPath = "/auth-moved";
        start();
        tapLogin(openLoginDialog(), "player01", "secret01");
        awaitToast("网络错误，请稍后重试");
        assertEquals(1, server.requests("/auth", null).size());
        assertNull(token);
    }
}
