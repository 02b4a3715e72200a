/*
 * Runs an H5 payment page in a WebView, hands non-web links to the matching pay app, then asks the
 * server for the order's state and reports it to the static pay listener. onCreate loads the page,
 * and the WebViewClient sets payAppStarted when a pay app opens. onRestart and onBackPressed then
 * call checkOrderState. The answer comes back through onGrRequestFinished under the tag
 * "order_state"; that method reports a code once and finishes the page.
 */
package com.solsavio.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsavio.game.sdk.GRSDK;
import com.solsavio.game.sdk.utils.GRHttpUtils;
import com.solsavio.mobile.SolsaVioCallBackListener;
import com.solsavio.mobile.base.GrRequestCallback;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.utils.ImageUtils;
import com.solsavio.sdk.net.service.PayService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The H5 pay page, started with extras "bg" ("wei" or "alipay") and "pay_url". The page's
 * weixin:// or alipays:// link is handed to that app. When the player comes back from the app, or
 * leaves the page, the state of the order kept under "solsavio_orderid" is asked for, and the pay
 * listener that the pay dialog set hears 0 (paid), -150 (not paid) or -152 (no answer).
 */
public class GrWebReActivity extends Activity implements GrRequestCallback {
    private static final String TAG = "GrWebReActivity";
    public static final int PAY_UNPAID = -150;
    public static final int PAY_STATE_UNKNOWN = -152;

    /** Set by the pay dialog before it starts this page. */
    public static SolsaVioCallBackListener.OnPayProcessListener onPayProcessListener;

    private WebView webView;
    /**
     * Set only when startActivity for a non-web link succeeded, so coming back to this page
     * without having opened a pay app sends no state request.
     */
    private boolean payAppStarted = false;
    /**
     * Set by the first checkOrderState call and never cleared. The answer finishes the activity,
     * so at most one state request is sent per page.
     */
    private boolean checking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String bg = getIntent().getStringExtra("bg");
        String payUrl = getIntent().getStringExtra("pay_url");
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Ordinary web links stay inside the WebView; only other schemes are handed out.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // weixin://wap/pay?... or alipays://platformapi/...: the pay app takes over
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    payAppStarted = true;
                } catch (Exception e) {
                    Log.d(TAG, "no app for " + url);
                }
                // Returns true even when no app could take the link, so the WebView never tries to
                // load a non-web scheme itself.
                return true;
            }
        });
        setContentView(webView);
        Log.i(TAG, "bg:" + bg + " pay_url:" + payUrl);
        if ("wei".equals(bg)) {
            // WeChat H5 pay checks that the page comes from the merchant's domain
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Referer", GRSDK.getInstance().getDomain());
            webView.loadUrl(payUrl, headers);
        } else if ("alipay".equals(bg)) {
            // Any bg other than "wei" or "alipay" loads nothing and leaves the WebView empty.
            webView.loadUrl(payUrl);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // back from the pay app
        if (payAppStarted) {
            // onRestart runs when the activity comes back from being stopped, which is what
            // happens when the player returns from the pay app.
            checkOrderState();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close the page at once; the page finishes only
        // when the order-state answer arrives.
        checkOrderState();
    }

    private void checkOrderState() {
        if (checking) {
            return;
        }
        checking = true;
        // The game id comes from manifest meta-data as an int, and the "" prefix turns it into a
        // string. The tag "order_state" is what onGrRequestFinished filters on.
        PayService.getInstance().getOrderPayState(ImageUtils.getStringKeyForValue(this, "solsavio_orderid"),
                "" + GRHttpUtils.getIntFromMateData(this, "SOLSAVIO_GAME_ID"), "order_state", this);
    }

    @Override
    public void onGrRequestFinished(String tag, Object data) {
        if (!tag.equals("order_state")) {
            return;
        }
        // A null answer stays at -152; otherwise isPaid picks 0 or -150. For example,
        // {"ret":1,"state":0} gives -150.
        int code = PAY_STATE_UNKNOWN;
        if (data != null) {
            code = isPaid((String) data) ? 0 : PAY_UNPAID;
        }
        Log.i(TAG, "order state: " + data + " -> " + code);
        // The listener is static and may be unset; in that case the result is only logged before
        // the page closes.
        if (onPayProcessListener != null) {
            onPayProcessListener.finishPayProcess(code);
        }
        finish();
    }

    /** The answer is {"ret":1,"state":1,"msg":"..."}: state 1 is paid. */
    private static boolean isPaid(String resp) {
        try {
            JSONObject json = new JSONObject(resp);
            // optInt yields 0 for a missing or non-numeric field, so both fields must be present
            // and equal 1. Text that is not JSON counts as unpaid.
            return json.optInt("ret") == 1 && json.optInt("state") == 1;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources before the activity itself is torn down.
        webView.destroy();
        super.onDestroy();
    }
}
