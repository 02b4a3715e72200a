/*
 * Tests sdkPay for a game logged in against a local SolsavioServer that holds the account player1.
 * setUp gives each test a fresh server and an attached GRSDK. startLoggedIn writes the meta-data,
 * runs initSDK and the login steps, and pay fills in fixed parameters and calls sdkPay. The
 * server's data flags decide which limits, options and pay paths appear. The tests then inspect
 * the dialog shown, the popups raised by option clicks, the H5 page intent, and the order-state
 * request made when that page closes, while payResults gathers what onPayResult delivers.
 */
package com.solsavio.game.sdk.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRSDK;
import com.solsavio.game.sdk.GrSDKCallBack;
import com.solsavio.game.sdk.verify.GRToken;
import com.solsavio.mobile.GrAPI;
import com.solsavio.mobile.GrLoginControl;
import com.solsavio.mobile.activity.GrWebReActivity;
import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.dialog.GrPayDialog;
import com.solsavio.mobile.dialog.GrPayVivoDialog;
import com.solsavio.mobile.dialog.GrPayXiaomiDialog;
import com.solsavio.mobile.dialog.GrPayYsdkDialog;
import com.solsavio.mobile.status.GrBaseInfo;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.mobile.widget.view.GrPayHuaweiDialog;
import com.solsavio.mobile.widget.view.GrPayOppoDialog;

import org.junit.After;
import org.robolectric.util.ReflectionHelpers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.solsavio.SolsavioServer;

/** sdkPay from a logged-in game: order, channel flag, the channel's pay dialog, H5 page, order state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GrConnectSDKPayTest {
    private SolsavioServer server;
    private Application app;
    private Activity activity;
    /**
     * Filled by the GrSDKCallBack given to initSDK, so tests can wait on them and read them.
     */
    private final List<Integer> payResults = new ArrayList<Integer>();
    private final List<GRToken> logins = new ArrayList<GRToken>();

    @Before
    public void setUp() throws Exception {
        // A new server per test, holding one account, so orders and requests start empty. Its URL
        // is set before attach so that GRSDK picks up the new port.
        server = new SolsavioServer(new SolsavioServer.Data().account("player1", "secret1")).start();
        System.setProperty("solsavio.server", server.url());
        app = RuntimeEnvironment.getApplication();
        GRSDK.getInstance().onAppAttachBaseContext(app, app);
        GRSDK.getInstance().onAppCreate(app);
        // A plain Activity hosts the SDK's dialogs and starts the pay page.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clears tokenData on the GRSDK singleton so one test's login does not carry over into the
        // next.
        ReflectionHelpers.setField(GRSDK.getInstance(), "tokenData", null);
        server.stop();
    }

    /** initSDK with the channel key, then the own-platform login the login dialog runs (session, then verify). */
    private void startLoggedIn(String channelKey) throws Exception {
        Bundle meta = new Bundle();
        // Installs a new meta-data Bundle. Later edits such as setChannelKey change this same
        // Bundle in place.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        meta.putInt("SOLSAVIO_GAME_ID", 1001);
        meta.putString("SOLSAVIO_APP_KEY", "example_app_key");
        meta.putString("SOLSAVIO_CHANNEL_KEY", channelKey);
        GrConnectSDK.getInstance().initSDK(activity, new GrSDKCallBack() {
            public void onInitResult(int code) { }
            public void onInitUserPluginResult(int code) { }
            public void onLoginResult(GRToken token) { logins.add(token); }
            public void onLoginCancel() { }
            public void onBindTokenResult(int code) { }
            public void onPayResult(int code) { payResults.add(code); }
            public void onLogoutResult(int code) { }
            public void onExit() { }
        });
        // The login's session shows up in GrBaseInfo.gSessionObj, which the wait polls.
        GrLoginControl.getInstance().startLoginThread(activity, "player1", "secret1", true, "100");
        waitFor(() -> GrBaseInfo.gSessionObj != null);
        // Feeds GRSDK the login answer built from that session with platflag 1. The wait that
        // follows needs both a login callback and GrR.isInited().
        GRSDK.getInstance().onLoginResult("{\"openid\":\"player1\",\"sessionid\":\""
                + GrBaseInfo.gSessionObj.getSessionid() + "\",\"platflag\":\"1\"}", activity);
        waitFor(() -> !logins.isEmpty() && GrR.isInited());
        assertEquals("player1", GRSDK.getInstance().getUToken().getUsername());
    }

    /**
     * Every call starts a new pay with the same fields except price. It returns the params so
     * tests can read what sdkPay wrote back, such as the order id, discount and paid amount.
     */
    private GRPayParams pay(int price) {
        GRPayParams params = new GRPayParams();
        params.setPrice(price);
        params.setProductId("p60");
        params.setProductName("60元宝");
        params.setServerId("3");
        params.setServerName("三区");
        params.setRoleId("r9");
        params.setRoleName("勇者");
        params.setRoleLevel("12");
        params.setVip("1");
        params.setExtension("cp-order-7");
        GrConnectSDK.getInstance().sdkPay(activity, params);
        return params;
    }

    private void installApp(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void defaultChannelPaysThroughH5PageAndOrderState() throws Exception {
        server.data().hideAlipay = 1;
        startLoggedIn("");
        // Installed so that the weichat option opens the pay page rather than a popup saying the
        // app is not installed.
        installApp("com.tencent.mm");
        GRPayParams params = pay(6);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GrPayDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // On this fresh server, the first order is the one this pay created.
        SolsavioServer.Order order = server.orders().get(0);
        assertEquals(order.orderId, params.getOrderID());
        assertEquals(order.orderId, ImageUtils.getStringKeyForValue(app, "solsavio_orderid"));
        assertEquals("cp-order-7", params.getExtension());
        assertEquals("1", params.getDiscount());
        assertEquals("6", params.getPaid_amount());
        // A price of 6 is shown with two decimals in the dialog's money field.
        assertEquals("￥6.00", text(dialog, GrR.id.gr_pay_rmb_coin));
        assertEquals("60元宝", text(dialog, GrR.id.gr_pay_game_coin));
        assertEquals(View.GONE, dialog.findViewById(GrR.id.gr_pay_part_layout_alipay).getVisibility());

        // performClick returns true only when a click listener ran, so this also asserts that the
        // option is clickable.
        assertTrue(dialog.findViewById(GrR.id.gr_pay_part_layout_weichat).performClick());
        Intent page = waitForPage();
        assertEquals("wei", page.getStringExtra("bg"));
        // The page URL combines the server URL, the orderid and way=wx, and the server records wx
        // as the order's pay way.
        assertEquals(server.url() + "/pay/h5.php?orderid=" + order.orderId + "&way=wx", page.getStringExtra("pay_url"));
        assertEquals("wx", server.order(order.orderId).payWay);
        assertEquals("player1", server.lastRequest("/pay/sdk/index.php", "wap_xw").param("username"));
        assertFalse(dialog.isShowing());

        // Closing the page before payment asks the server for the order state but reports nothing
        // to the game.
        closePage(page);
        assertEquals(order.orderId, server.lastRequest("/api/get_order_state.php", null).param("orderid"));
        assertTrue(payResults.isEmpty());

        // After markPaid, the same close reports one result to the game.
        server.markPaid(order.orderId);
        closePage(page);
        assertEquals(1, payResults.size());
        assertEquals(-62, (int) payResults.get(0));
    }

    @Test
    public void eachChannelOpensItsOwnDialogWithTheServersRatioAndFlags() throws Exception {
        // A ratio of 10 turns a price of 6 into 60 game coins in every dialog, and hideWx 1 hides
        // the weichat row.
        server.data().ratio = 10;
        server.data().hideWx = 1;
        startLoggedIn("Vivosdk");
        Object[][] channels = {{"Vivosdk", GrPayVivoDialog.class}, {"Opposdk", GrPayOppoDialog.class},
                {"Huaweisdk", GrPayHuaweiDialog.class}, {"Xiaomisdk", GrPayXiaomiDialog.class}};
        // The channel key changes in the shared meta-data before each pay, so one login serves all
        // four channels. Each dialog is dismissed before the next pay.
        for (Object[] channel : channels) {
            setChannelKey((String) channel[0]);
            pay(6);
            waitFor(() -> ((Class<?>) channel[1]).isInstance(ShadowDialog.getLatestDialog()));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("元宝 × 60", text(dialog, GrR.id.gr_pay_game_coin));
            assertEquals(View.GONE, dialog.findViewById(GrR.id.gr_pay_part_layout_weichat).getVisibility());
            // Alipay is not installed
            assertTrue(dialog.findViewById(GrR.id.gr_pay_part_layout_alipay).performClick());
            // popupText asserts that the popup is showing and then dismisses it, so each click's
            // message is read from a new popup.
            assertEquals("您未安装支付宝，请安装后重试！", popupText());
            dialog.dismiss();
        }

        setChannelKey("YSDK");
        // isalipay 0 hides the alipay row of the YSDK dialog.
        server.data().isalipay = 0;
        // The id is cleared on the params sdkPay already received, and the final check expects
        // serverid 1 on the later wap_xw request.
        pay(6).setServerId(""); // no server id from the game: the default 1 is sent
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GrPayYsdkDialog);
        Dialog ysdk = ShadowDialog.getLatestDialog();
        assertEquals("元宝 × 60", text(ysdk, GrR.id.gr_ysdk_pay_game_coin));
        assertEquals(View.GONE, ysdk.findViewById(GrR.id.gr_ysdk_pay_part_layout_alipay).getVisibility());
        assertTrue(ysdk.findViewById(GrR.id.gr_ysdk_pay_part_layout_weichat).performClick());
        assertEquals("您未安装微信，请安装后重试！", popupText());
        assertTrue(ysdk.findViewById(GrR.id.gr_ysdk_pay_part_layout_qqcard).performClick());
        assertEquals("该支付方式暂未开通，请选择微信支付！", popupText());

        // with WeChat installed the YSDK dialog hands its listener to the pay page too
        installApp("com.tencent.mm");
        // The order id the YSDK pay stored in preferences is marked paid before the click, so the
        // first close of the page already gives a result.
        String orderId = ImageUtils.getStringKeyForValue(app, "solsavio_orderid");
        server.markPaid(orderId);
        assertTrue(ysdk.findViewById(GrR.id.gr_ysdk_pay_part_layout_weichat).performClick());
        closePage(waitForPage());
        // This is the first result of this test, since no earlier close reached the game.
        assertEquals(-62, (int) payResults.get(0));
        assertEquals("1", server.lastRequest("/pay/sdk/index.php", "wap_xw").param("serverid"));
    }

    @Test
    public void refusedPaysShowWhyAndOpenNoDialog() throws Exception {
        startLoggedIn("");
        // The wait ends on the refusal message, and the server still holds a single order at that
        // point.
        pay(20001);
        waitFor(() -> "充值金额过大，请重新选择".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.orders().size());

        // orderMaxMoney 100 puts a pay of 200 over the server's per-order limit.
        server.data().orderMaxMoney = 100;
        pay(200);
        waitFor(() -> "单笔充值金额超过上限".equals(ShadowToast.getTextOfLatestToast()));

        // not verified: popup 1 goes to the addiction check (no plugin configured), no message
        server.data().realNameRequired = true;
        server.account("player1").verified = false;
        // The toasts and GETORDER_STATU are reset so the wait and the null-toast check see only
        // this pay.
        ShadowToast.reset();
        GrAPI.GETORDER_STATU = 0;
        pay(6);
        waitFor(() -> GrAPI.GETORDER_STATU == 4);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Only this pay has reached state.php with do=pay; the two refused pays stopped earlier.
        assertEquals(1, server.requests("/user/state.php", "pay").size());

        // channel flag not "1": SolsavioPay (no pay plugin configured) and the pay options kept
        server.account("player1").verified = true;
        server.data().payResult = "0";
        server.data().alipayWay = 2;
        server.data().hideWx = 1;
        pay(6);
        // The wait ends once the SDK has stored the server's alipay way, and the hide flag was
        // stored along with it.
        waitFor(() -> ImageUtils.getIntKeyForValue(app, "solsavio_alipay_way") == 2);
        assertEquals(1, ImageUtils.getIntKeyForValue(app, "solsavio_hide_wx"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the channel query got no answer (network error): null, as the HTTP plugin delivers it
        GrConnectSDK.getInstance().onGrRequestFinished("pay", null);
        assertEquals("网络异常，请检查网络后重试", ShadowToast.getTextOfLatestToast());
    }

    private void setChannelKey(String key) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("SOLSAVIO_CHANNEL_KEY", key);
    }

    /**
     * Reads from the host activity's shadow, so only pages started from that activity are seen.
     */
    private Intent waitForPage() {
        List<Intent> started = new ArrayList<Intent>();
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                started.add(next);
            }
            return !started.isEmpty();
        });
        Intent page = started.get(0);
        assertEquals(GrWebReActivity.class.getName(), page.getComponent().getClassName());
        return page;
    }

    /** Opens the H5 page, checks what it loads, and leaves it: it asks for the order state and closes. */
    private void closePage(Intent page) {
        // Robolectric does not launch started activities by itself, so the page is built from the
        // captured intent.
        GrWebReActivity web = Robolectric.buildActivity(GrWebReActivity.class, page).setup().get();
        assertEquals(page.getStringExtra("pay_url"), shadowOf(webView(web)).getLastLoadedUrl());
        web.onBackPressed();
        // Pumps the main looper until the page has finished.
        waitFor(web::isFinishing);
    }

    private static WebView webView(Activity web) {
        return (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
    }

    private String popupText() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        String text = ((TextView) popup.getContentView().findViewById(GrR.id.gr_pay_intercept_msg)).getText().toString();
        popup.dismiss();
        return text;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Unlike ExampleGameRun.waitFor, this one fails with "timed out" after ten seconds. It checks
     * the condition before each round of looper idling and a 20 ms sleep.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
