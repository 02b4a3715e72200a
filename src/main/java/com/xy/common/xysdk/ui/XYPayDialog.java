/*
 * Payment dialog that shows the amount and role name. Once loadPayPage is called, it reveals and
 * loads the pay page in a JavaScript-enabled WebView. The close view is the user's only exit, and
 * that dismissal is what XYPayCenter listens for.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.xy.common.xysdk.util.ResourceUtils;

/**
 * 支付弹窗：金额、角色，下单成功后在内嵌网页中打开订单的支付页，关闭后由支付中心查询订单状态
 */
public class XYPayDialog extends Dialog {
    private final WebView webView;
    private final View closeView;

    public XYPayDialog(Activity activity, String rmb, String roleName) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getId(activity, "layout", "xyyou_pay_dialog"));
        // Back presses and outside touches do not close it, so the pay page is only left through
        // the close view and its dismissal.
        setCancelable(false);
        TextView tvMoney = findViewById(ResourceUtils.getId(activity, "id", "xyyou_tv_money_pay"));
        // The string resource is a format that takes the amount as its argument; the role line
        // below works the same way.
        tvMoney.setText(activity.getString(ResourceUtils.getId(activity, "string", "xyyou_pay_money"), rmb));
        TextView tvRole = findViewById(ResourceUtils.getId(activity, "id", "xyyou_tv_role_pay"));
        tvRole.setText(activity.getString(ResourceUtils.getId(activity, "string", "xyyou_pay_role"), roleName));
        webView = findViewById(ResourceUtils.getId(activity, "id", "xyyou_web_pay"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        closeView = findViewById(ResourceUtils.getId(activity, "id", "xyyou_tv_close_pay"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void loadPayPage(String payUrl) {
        // Both views are made visible here, whatever their state in the layout.
        webView.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.VISIBLE);
        webView.loadUrl(payUrl);
    }
}
