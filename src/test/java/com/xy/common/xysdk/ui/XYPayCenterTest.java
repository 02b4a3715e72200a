/*
 * Robolectric tests for the pay path, which runs from game message 1007 through the XY pay dialog
 * and the server's pay routes to the toast and log that the game's callback leaves. A fresh
 * XyServer with startup and pay routes is started for each test. setUp then rebuilds the
 * post-login state by hand: it sets the user id, initializes nativeAndroid with the game URL,
 * installs external interfaces, registers messages and sets the content view. Each test sends the
 * pay JSON through callFromGame, then checks the order recorded by XyPayRoutes, dialog views
 * looked up by resource name, the toast text and log entries under the tag "支付失败" (pay failed).
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.sh.data.APPConfig;
import com.sh.msg.MessageManager;
import com.xy.common.xysdk.util.ResourceUtils;
import com.xy.mobile.sqhj1.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.xy.XyPayRoutes;
import server.xy.XyServer;
import server.xy.XyStartupRoutes;

/** Game message 1007 → XY pay dialog → order → pay page → order state → the game's pay callback. */
@RunWith(RobolectricTestRunner.class)
public class XYPayCenterTest {
    /**
     * The order fields the tests read back come from this JSON: rmb 6 → money, roleName r →
     * app_user_name, id p1 → product_id, roleId 9 → openuid, sid 1 → sid, and orderId o1 is the
     * key for byAppOrderId.
     */
    private static final String PAY = "{\"rmb\":\"6\",\"roleName\":\"r\",\"id\":\"p1\",\"roleId\":\"9\",\"sid\":\"1\",\"orderId\":\"o1\"}";
    private XyServer server;
    private XyPayRoutes pay;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new XyServer();
        new XyStartupRoutes(server);
        pay = new XyPayRoutes(server);
        server.start();
        System.setProperty("soul.hosts", server.hostMap("sdk-api.example", "update.example"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // after login: what SDKUtil's onLoginSuccess does for user 100001
        activity.userid = 100001;
        // The query's userid matches activity.userid, so both identify the same user 100001 that
        // the order's uid must carry.
        activity.nativeAndroid.initialize(APPConfig.ins.getAPP_gameUrl() + "?userid=100001");
        activity.setExternalInterfaces();
        MessageManager.ins.initMsgs(activity);
        activity.setContentView(activity.nativeAndroid.getRootFrameLayout());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("soul.hosts");
    }

    @Test
    public void unpaidOrderShowsPayPageThenPayError() {
        WebView page = payUntilPageShown(PAY);
        XyPayRoutes.Order order = pay.byAppOrderId("o1");
        assertEquals("6", order.fields.get("money"));
        assertEquals("100001", order.fields.get("uid"));
        assertEquals("r", order.fields.get("app_user_name"));
        assertEquals("p1", order.fields.get("product_id"));
        assertEquals("1", order.fields.get("sid"));
        assertEquals("9", order.fields.get("openuid"));
        assertEquals("0", order.fields.get("is_simulator"));
        // The pay page URL uses the server's own order id, not the game's "o1", so it is built
        // from the order found by byAppOrderId.
        assertEquals(server.url() + "/mgsdk/pay/payPage?order_id=" + order.orderId, shadowOf(page).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("支付金额：¥6", text(dialog, "xyyou_tv_money_pay"));
        assertEquals("角色：r", text(dialog, "xyyou_tv_role_pay"));

        // Closing the dialog triggers the getOrderState query; an unpaid order yields the "订单未支付"
        // (order unpaid) toast and a pay-failed log entry.
        close(dialog);
        waitFor(() -> !ShadowLog.getLogsForTag("支付失败").isEmpty());
        assertTrue(server.log.contains("/mgsdk/pay/getOrderState"));
        assertEquals("订单未支付", toastText());
        assertFalse(order.paid);
    }

    @Test
    public void orderPaidByTestGivesPayComplete() {
        payUntilPageShown(PAY);
        // The order is marked paid before the dialog closes, so the state query sees it paid and
        // the toast reads "支付成功" (pay succeeded).
        pay.markPaid(pay.byAppOrderId("o1").orderId);

        close(ShadowDialog.getLatestDialog());
        waitFor(() -> "支付成功".equals(toastText()));
        assertTrue(ShadowLog.getLogsForTag("支付失败").isEmpty());
    }

    @Test
    public void refusedOrderShowsServerMessageAndNoPayPage() {
        // With rmb "0" the server refuses the order: its message "支付金额错误" (wrong amount) is
        // toasted, the dialog closes, the WebView never loads and no order is stored.
        assertTrue(activity.nativeAndroid.callFromGame("1007", PAY.replace("\"rmb\":\"6\"", "\"rmb\":\"0\"")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !ShadowLog.getLogsForTag("支付失败").isEmpty());

        assertEquals("支付金额错误", toastText());
        assertFalse(dialog.isShowing());
        assertNull(shadowOf((WebView) view(dialog, "xyyou_web_pay")).getLastLoadedUrl());
        assertTrue(pay.orders.isEmpty());
    }

    /**
     * Order creation finishes off the main thread, so the test waits until the WebView has loaded
     * a URL before checking that it is visible.
     */
    private WebView payUntilPageShown(String json) {
        assertTrue(activity.nativeAndroid.callFromGame("1007", json));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof XYPayDialog && dialog.isShowing());
        WebView page = (WebView) view(dialog, "xyyou_web_pay");
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(View.VISIBLE, page.getVisibility());
        return page;
    }

    private void close(Dialog dialog) {
        assertTrue(view(dialog, "xyyou_tv_close_pay").performClick());
        assertFalse(dialog.isShowing());
    }

    private View view(Dialog dialog, String id) {
        // Ids are resolved by name through ResourceUtils at run time, so the tests use the same
        // string ids as the dialog layouts.
        return dialog.findViewById(ResourceUtils.getId(activity, "id", id));
    }

    private String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // Reads the message from the tv_content view inside the toast's own view; returns null
        // while no toast has been shown.
        return ((TextView) toast.getView().findViewById(ResourceUtils.getId(activity, "id", "tv_content"))).getText().toString();
    }

    /**
     * Allows 10 s in 20 ms steps, idling the main looper each round; interrupts are rethrown
     * unchecked so callers need no throws clause.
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
