/*
 * Tests the XY login centre with real dialogs against a local XyServer that holds accounts, phone
 * codes and start-up settings. freshStart runs before and after each test and resets the SDK's
 * static fields and the server log, since static state would otherwise carry over between tests.
 * start() builds MainActivity with privacy accepted; each test then drives the login dialog's
 * views and waits with waitFor. waitFor idles the main looper until a condition holds or 15 s
 * pass. server.log records the request paths, so tests can prove which endpoints were or were not
 * called.
 */
package com.xy.mobile.sqhj1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sh.msg.MessageID;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYLoginDialog;
import com.xy.common.xysdk.ui.XYServiceActivity;
import com.xy.common.xysdk.ui.XYUserAgreementPrivacyActivity;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.xy.XyAccountRoutes;
import server.xy.XyAccounts;
import server.xy.XyServer;
import server.xy.XyStartupRoutes;

/** The XY login centre, from the app's start (agreement accepted) through SDKUtil.loginSdk / XYLoginCenter. */
@RunWith(RobolectricTestRunner.class)
public class LoginCentreTest {
    /**
     * The three %s fill autologin, agreementSet and notice_show in that order;
     * String.format(SETTINGS, "1", "0", "0") turns auto-login on.
     */
    private static final String SETTINGS = "{\"XYTheme\":\"default\",\"autologin\":\"%s\",\"agreementSet\":\"%s\","
            + "\"public_show\":\"0\",\"notice_show\":\"%s\",\"notice_content\":\"维护公告\"}";
    private static XyServer server;
    /**
     * Kept so each test can change the settings the server returns.
     */
    private static XyStartupRoutes startup;
    /**
     * Kept so the phone test can read the code the server issued.
     */
    private static XyAccountRoutes accountRoutes;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new XyServer();
        startup = new XyStartupRoutes(server);
        accountRoutes = new XyAccountRoutes(server);
        server.start();
        System.setProperty("soul.hosts", server.hostMap("sdk-api.example", "update.example"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("soul.hosts");
    }

    /** Each test is a fresh app start (and leaves none behind): the SDK's static state goes back to a new process's. */
    @Before
    @After
    public void freshStart() throws Exception {
        // All three switches go back to "0"; a test that wants other settings must set them after
        // this runs.
        startup.settings = String.format(SETTINGS, "0", "0", "0");
        setStatic(XYSdk.class, "stateLoaded", false);
        setStatic(XYSdk.class, "mHasNotice", false);
        setStatic(XYLoginCenter.class, "instance", null);
        XYSdk.settings = null;
        XYSdk.userInfo = null;
        StringUtils.isLogined = false;
        StringUtils.isUserAgreem = false;
        StringUtils.onekeyusername = "";
        // Cleared so that endpoint checks see only the current test's requests.
        server.log.clear();
    }

    @Test
    public void noUpdateOpensLoginCentreAndAccountLoginStartsGame() {
        // Accounts are created on the server before the app starts.
        XyAccounts.Account account = server.accounts.create("player1", "pass123");
        MainActivity activity = start();
        Dialog dialog = loginDialog();
        // The forced-update request is expected during start, before any login.
        assertTrue(server.log.contains("/sdkv3/forcedupdate/hanlder"));

        login(dialog, "player1", "pass123");
        waitFor(() -> activity.nativeAndroid.gameUrl != null);
        // The logged-in user id must equal the server's id for the account.
        assertEquals(String.valueOf(account.id), XYSdk.userInfo.id);
        assertTrue(StringUtils.isLogined);
        String url = activity.nativeAndroid.gameUrl;
        assertTrue(url, url.contains("?userid=" + account.id + "&"));
        assertTrue(url, url.contains("&Token=" + XYSdk.userInfo.token + "&"));
        assertTrue(url, url.contains("&ingameVersion="));
        assertTrue(activity.nativeAndroid.getRootFrameLayout().isShown());
        // Only a game that has started answers Req_Copy as handled.
        assertTrue(activity.nativeAndroid.callFromGame(MessageID.Req_Copy, "x"));
    }

    @Test
    public void emptyFieldIsRefusedAndWrongPasswordShowsServerMessageThenLoginCentreAgain() {
        server.accounts.create("player2", "right");
        start();
        Dialog dialog = loginDialog();
        // An empty password is refused locally, so no login request reaches the server.
        login(dialog, "player2", "");
        assertEquals("请输入账号和密码", lastToast());
        assertFalse(server.log.contains("/mgsdk/account/login"));

        login(dialog, "player2", "wrong");
        // The server's error text is shown in a toast, and no user is set.
        waitFor(() -> "账号或密码错误".equals(lastToast()));
        assertNull(XYSdk.userInfo);
        // The dialog is looked up again, since the one shown after the error need not be the same
        // object.
        login(loginDialog(), "player2", "right");
        waitFor(() -> StringUtils.isLogined);
    }

    @Test
    public void registerTakenNameShowsServerMessageThenNewAccountIsLoggedIn() {
        server.accounts.create("taken", "pw");
        MainActivity activity = start();
        Dialog dialog = loginDialog();
        // Switches the dialog to its register form.
        dialog.findViewById(R.id.xyyou_tv_register_login).performClick();
        type(dialog, R.id.xyyou_et_account_register, "taken");
        type(dialog, R.id.xyyou_et_password_register, "pw2");
        dialog.findViewById(R.id.xyyou_btn_register).performClick();
        waitFor(() -> "该账号已被注册".equals(lastToast()));

        // The password field still holds "pw2"; only the account name changes.
        type(dialog, R.id.xyyou_et_account_register, "newbie");
        dialog.findViewById(R.id.xyyou_btn_register).performClick();
        waitFor(() -> activity.nativeAndroid.gameUrl != null);
        assertEquals(String.valueOf(server.accounts.byName.get("newbie").id), XYSdk.userInfo.id);
    }

    @Test
    public void oneKeyLoginUsesTheAccountFromGetRegAccount() {
        MainActivity activity = start();
        Dialog dialog = loginDialog();
        // The one-key account name is filled in during start, before any click.
        assertFalse(StringUtils.onekeyusername.isEmpty());
        dialog.findViewById(R.id.xyyou_btn_onekey_login).performClick();
        waitFor(() -> activity.nativeAndroid.gameUrl != null);
        assertEquals(String.valueOf(server.accounts.byName.get(StringUtils.onekeyusername).id), XYSdk.userInfo.id);
    }

    @Test
    public void phoneLoginWithTheSentCodeAndWrongCodeRefused() {
        MainActivity activity = start();
        Dialog dialog = loginDialog();
        dialog.findViewById(R.id.xyyou_tv_phone_login).performClick();
        type(dialog, R.id.xyyou_et_phone, "13800000001");
        dialog.findViewById(R.id.xyyou_btn_getcode_phone).performClick();
        waitFor(() -> "验证码已发送".equals(lastToast()));
        String code = accountRoutes.codeFor("13800000001");
        // Picks a code that surely differs from the issued one: "222222" if the issued one is
        // "111111", otherwise "111111".
        type(dialog, R.id.xyyou_et_code_phone, code.equals("111111") ? "222222" : "111111");
        dialog.findViewById(R.id.xyyou_btn_login_phone).performClick();
        waitFor(() -> "验证码错误".equals(lastToast()));

        type(dialog, R.id.xyyou_et_code_phone, code);
        dialog.findViewById(R.id.xyyou_btn_login_phone).performClick();
        waitFor(() -> activity.nativeAndroid.gameUrl != null);
        assertNotNull(XYSdk.userInfo.token);
    }

    @Test
    public void nextStartLogsInAutomaticallyWithTheSavedAccount() throws Exception {
        server.accounts.create("player3", "pw3");
        startup.settings = String.format(SETTINGS, "1", "0", "0");
        start();
        login(loginDialog(), "player3", "pw3");
        waitFor(() -> StringUtils.isLogined);

        // Only static state and the server log are reset; saved preferences stay, so the next
        // start can find the saved account.
        freshStart();
        // Set again because freshStart put the switches back to "0".
        startup.settings = String.format(SETTINGS, "1", "0", "0");
        MainActivity next = start();
        waitFor(() -> next.nativeAndroid.gameUrl != null);
        assertTrue(server.log.contains("/mgsdk/account/autoMobileLogin"));
        // An automatic login must not fall back to the password endpoint.
        assertFalse(server.log.contains("/mgsdk/account/login"));
        assertEquals(String.valueOf(server.accounts.byName.get("player3").id), XYSdk.userInfo.id);
    }

    @Test
    public void changedPasswordReplacesTheOldOne() {
        server.accounts.create("player4", "old");
        start();
        Dialog dialog = loginDialog();
        dialog.findViewById(R.id.xyyou_tv_modify_login).performClick();
        type(dialog, R.id.xyyou_et_account_modify, "player4");
        type(dialog, R.id.xyyou_et_oldpass_modify, "old");
        type(dialog, R.id.xyyou_et_newpass_modify, "new");
        dialog.findViewById(R.id.xyyou_btn_modify).performClick();
        waitFor(() -> "密码修改成功，请用新密码登录".equals(lastToast()));

        // The same dialog is reused after the password change.
        login(dialog, "player4", "old");
        waitFor(() -> "账号或密码错误".equals(lastToast()));
        login(loginDialog(), "player4", "new");
        waitFor(() -> StringUtils.isLogined);
    }

    @Test
    public void noticeShowsBeforeLoginAndAgreementAndHelpLinksOpenTheirPages() {
        // notice_show "1" makes a notice alert appear before any login dialog.
        startup.settings = String.format(SETTINGS, "0", "0", "1");
        MainActivity activity = start();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("维护公告", shadowOf(notice).getMessage().toString());
        assertNull(showingLoginDialog());
        // The login dialog is expected only after the notice is accepted.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Dialog dialog = loginDialog();
        dialog.findViewById(R.id.xyyou_tv_agreement_login).performClick();
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(XYUserAgreementPrivacyActivity.class.getName(), agreement.getComponent().getClassName());
        // The page is built from the captured intent to check the text it shows.
        XYUserAgreementPrivacyActivity page = Robolectric.buildActivity(XYUserAgreementPrivacyActivity.class, agreement).setup().get();
        TextView text = page.findViewById(R.id.xyyou_tv_content_text);
        assertEquals(page.getString(R.string.xyyou_agreement_text_1), text.getText().toString());

        dialog.findViewById(R.id.xyyou_tv_help_login).performClick();
        assertEquals(XYServiceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginTimeAgreementDeclinedCancelsAndAcceptedOpensTheLoginWindow() {
        // agreementSet "2" asks for agreement at login time.
        startup.settings = String.format(SETTINGS, "0", "2", "0");
        MainActivity activity = start();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用户协议与隐私政策", shadowOf(agreement).getTitle().toString());
        agreement.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "取消登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(showingLoginDialog());
        // A declined agreement keeps the preference at 0; accepting it later sets 1.
        assertEquals(0, PreferenceUtils.getUserAgreem(activity));

        activity.findViewById(R.id.bg).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A new alert object, not the earlier declined one shown again.
        assertTrue(again != agreement && again.isShowing());
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        loginDialog();
        assertEquals(1, PreferenceUtils.getUserAgreem(activity));
    }

    @Test
    public void cancelToastsAndLeaveGameLogsOutBackToTheLoginCentre() {
        server.accounts.create("player5", "pw5");
        MainActivity activity = start();
        loginDialog().findViewById(R.id.xyyou_tv_close_login).performClick();
        waitFor(() -> "取消登录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(showingLoginDialog());

        activity.findViewById(R.id.bg).performClick();
        login(loginDialog(), "player5", "pw5");
        waitFor(() -> activity.nativeAndroid.gameUrl != null);
        // The background view is gone once the game runs.
        assertNull(activity.findViewById(R.id.bg));

        // Leaving the game is expected to clear the user, the login flag, and show the background
        // again.
        activity.nativeAndroid.callFromGame(MessageID.Req_apiLeaveGame, "");
        assertNull(XYSdk.userInfo);
        assertFalse(StringUtils.isLogined);
        assertTrue(activity.findViewById(R.id.bg).isShown());
        loginDialog();
    }

    // ---- helpers ----

    /**
     * Starts the app with the start-up privacy dialog accepted earlier (its preference); where showUserAgrement does
     * not answer yet, the callback SDKUtil gives it (XYSdk.onCreate) is run as an acceptance would.
     */
    private static MainActivity start() {
        // The phone-state permission is granted before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The stored acceptance that makes start skip the start-up privacy dialog.
        SharedPreferencesUtil.setParam(RuntimeEnvironment.getApplication(), "privacyAgreem", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (StringUtils.gameActivity != activity) {
            XYSdk.onCreate(activity);
        }
        return activity;
    }

    /**
     * Returns the first XYLoginDialog still showing, or null. Shown dialogs that were dismissed
     * stay in the list, so isShowing filters them out.
     */
    private static Dialog showingLoginDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof XYLoginDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    private static Dialog loginDialog() {
        // Waits until a dialog shows, then looks it up again for the caller.
        waitFor(() -> showingLoginDialog() != null);
        return showingLoginDialog();
    }

    private static void login(Dialog dialog, String account, String password) {
        type(dialog, R.id.xyyou_et_account_login, account);
        type(dialog, R.id.xyyou_et_password_login, password);
        dialog.findViewById(R.id.xyyou_btn_login_login).performClick();
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Text of the latest DToast (bottom tip). */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // A plain toast made without a custom view gives null, as does having no toast at all.
        if (toast == null || toast.getView() == null) {
            return null;
        }
        // tv_content is the TextView in the dtoast_view layout.
        TextView tv = toast.getView().findViewById(R.id.tv_content);
        return tv == null ? null : tv.getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) {
        // A 15 s deadline; fail throws an AssertionError that ends the test.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs posted main-thread work, and the sleep below gives background requests time to
            // finish.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wrapped because BooleanSupplier callers here declare no checked exceptions.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Writes a static field even if it is private; the null target works because the field is
     * static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
