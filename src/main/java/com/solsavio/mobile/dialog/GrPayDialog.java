/*
 * Shows one order's price and the payment cards left visible. On a tap it fills in missing order
 * defaults and checks that the payment app is installed. It then shows a spinner and asks
 * GrControlAllPay for an H5 order on the thread pool. The answer reaches onGrRequestFinished,
 * which closes the spinner and then either reports a failure or hands the pay URL and the stored
 * listener to GrWebReActivity. payControl is created in onCreate, so the dialog must be shown
 * before a card can start a request.
 */
package com.solsavio.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRSDK;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.mobile.SolsaVioCallBackListener;
import com.solsavio.mobile.activity.GrWebReActivity;
import com.solsavio.mobile.base.CommonFunctionUtils;
import com.solsavio.mobile.base.GrR;
import com.solsavio.mobile.base.GrRequestCallback;
import com.solsavio.mobile.custom.CustProgressDialog;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.utils.SolsaVioThreadManager;
import com.solsavio.mobile.widget.view.GrControlAllPay;
import com.solsavio.sdk.net.model.RechargeWebJavaBean;
import com.solsavio.statistics.util.ToastUtils;

/**
 * Pay method picker of the default channel: the price and the WeChat / Alipay cards that the hide
 * flags leave. A card asks for an H5 order on the pool (tag "wechat" or "alipay") and the answer
 * opens GrWebReActivity, which reports to the pay listener. The channel dialogs (Vivo, Oppo, Huawei,
 * Xiaomi) are this dialog with the ratio and hide flags their server answer carries.
 */
public class GrPayDialog extends Dialog implements View.OnClickListener, GrRequestCallback {
    private static final String TAG = "GrPayDialog";
    /**
     * Used for the layout inflater, the display metrics, the app-installed checks and starting
     * GrWebReActivity, so it must be an Activity.
     */
    private Activity context;
    private TextView titleText, gameCoin, rmbCoin;
    private ImageView closeBtn;
    private RelativeLayout layoutWeichat, layoutAlipay;

    private SolsaVioCallBackListener.OnPayProcessListener onPayProcessListener;
    private GRPayParams params;
    private GRUserExtraData extraData;
    private GrControlAllPay payControl;
    /**
     * Replaced on every card tap and cancelled in onGrRequestFinished. Only the latest spinner is
     * tracked.
     */
    private Dialog progressdialog = null;// 加载对话框
    private int ratio; // 元宝与人民币的兑换比例，0 为不显示元宝
    private int hideAlipay, hideWx;

    /** The hide flags come from params (GrConnectSDK copies them there). */
    public GrPayDialog(Activity context, SolsaVioCallBackListener.OnPayProcessListener onPayProcessListener,
                       GRPayParams params, GRUserExtraData extraData) {
        // A ratio of 0 makes the coin line show the product name instead of a coin count.
        this(context, onPayProcessListener, params, extraData, 0, params.getHideAlipay(), params.getHideWx());
    }

    protected GrPayDialog(Activity context, SolsaVioCallBackListener.OnPayProcessListener onPayProcessListener,
                          GRPayParams params, GRUserExtraData extraData, int ratio, int hideAlipay, int hideWx) {
        super(context, GrR.style.gr_PayDialog_ysdk);
        this.context = context;
        this.onPayProcessListener = onPayProcessListener;
        this.params = params;
        this.extraData = extraData;
        this.ratio = ratio;
        this.hideAlipay = hideAlipay;
        this.hideWx = hideWx;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setWindowAnimations(GrR.style.gr_dialogWindowAnim); // 设置窗口弹出动画
        View dialogView = context.getLayoutInflater().inflate(GrR.layout.gr_pay_frame, null);
        setContentView(dialogView);
        titleText = dialogView.findViewById(GrR.id.gr_pay_title_bar_titletext);
        closeBtn = dialogView.findViewById(GrR.id.gr_pay_title_bar_button_close);
        closeBtn.setOnClickListener(this);
        gameCoin = dialogView.findViewById(GrR.id.gr_pay_game_coin);
        rmbCoin = dialogView.findViewById(GrR.id.gr_pay_rmb_coin);
        layoutWeichat = dialogView.findViewById(GrR.id.gr_pay_part_layout_weichat);
        layoutWeichat.setOnClickListener(this);
        layoutAlipay = dialogView.findViewById(GrR.id.gr_pay_part_layout_alipay);
        layoutAlipay.setOnClickListener(this);

        titleText.setText("确认支付方式");
        // With a ratio above 0 the coin count is price times ratio, so a price of 6 at ratio 10
        // shows 60. With ratio 0 and a null product name, the text keeps whatever the layout gives
        // it.
        if (ratio > 0) {
            gameCoin.setText("元宝 × " + params.getPrice() * ratio);
        } else if (params.getProductName() != null) {
            gameCoin.setText(params.getProductName());
        }
        // The ".00" is appended as text, so a price of 6 shows "￥6.00".
        rmbCoin.setText("￥" + params.getPrice() + ".00");
        // 非 0 为隐藏
        layoutWeichat.setVisibility(hideWx != 0 ? View.GONE : View.VISIBLE);
        layoutAlipay.setVisibility(hideAlipay != 0 ? View.GONE : View.VISIBLE);
        this.setCanceledOnTouchOutside(false);
        // The pool task in enterSelect uses this instance, so it has to exist before any card can
        // be tapped.
        payControl = new GrControlAllPay(context);
        com.solsavio.statistics.util.Util.applyDialogCompat(this);
    }

    @Override
    public void onClick(View v) {
        if (v == closeBtn) {
            dismiss();
        } else if (v == layoutWeichat) {
            enterSelect(0);
        } else if (v == layoutAlipay) {
            enterSelect(1);
        }
    }

    /** payType 0 is WeChat and 1 is Alipay; each needs its app for the H5 hand-off. */
    private void enterSelect(final int payType) {
        // The defaults are written into params itself, so the request and any later use of the
        // same object see "1" and "商品".
        if (TextUtils.isEmpty(params.getServerId()))
            params.setServerId("1");// 服务器id 为空 传默认值1
        if (params.getProductDesc() == null)
            params.setProductDesc("商品");
        // The app checks run before the spinner and the request, so a missing app only shows the
        // popup and nothing is sent.
        if (payType == 0 && !CommonFunctionUtils.isAppInstalled(context, "com.tencent.mm")) {
            dialog("您未安装微信，请安装后重试！");
            return;
        }
        if (payType == 1 && !CommonFunctionUtils.isAppInstalled(context, "com.eg.android.AlipayGphone")) {
            dialog("您未安装支付宝，请安装后重试！");
            return;
        }
        progressdialog = new CustProgressDialog(context, GrR.style.gr_LoginDialog, "加载中...");
        progressdialog.show();
        // The user name and id are read on the UI thread before the task is queued; the id is
        // turned into a string by concatenation.
        final String userName = GRSDK.getInstance().getUToken().getUsername();
        final String userId = GRSDK.getInstance().getUToken().getUserID() + "";
        final String money = String.valueOf(params.getPrice());
        // The tag passed here ("wechat" or "alipay") comes back as the callback's type and decides
        // the H5 page's background. Only the WeChat request also carries the agent id.
        SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (payType == 0) {
                    payControl.getWechatId(params.getServerId(), money, userId, userName,
                            CommonFunctionUtils.getAgentId(context), params.getOrderID(), extraData, params,
                            "wechat", GrPayDialog.this);
                } else {
                    payControl.getAlipayId(params.getServerId(), money, userId, userName, params.getOrderID(),
                            extraData, params, "alipay", GrPayDialog.this);
                }
            }
        });
    }

    @Override
    public void onGrRequestFinished(String type, Object data) {
        // Closed first, so the spinner goes away whatever the answer is.
        CommonFunctionUtils.cancelDialog(progressdialog);
        RechargeWebJavaBean bean = (RechargeWebJavaBean) data;
        // A missing answer, message or order id, an empty pay URL, or ret 0 counts as a failed
        // order. The picker closes, so the user has to place the order again.
        if (bean == null || bean.getMsg() == null || bean.getOrderid() == null
                || TextUtils.isEmpty(bean.getPay_url()) || bean.getRet() == 0) {
            ToastUtils.toastShow(getContext(), "提交数据失败，请重新下单");
            dismiss();
            Log.i(TAG, type + " params null , return");
            return;
        }
        // Any other ret besides 1 keeps the picker open and shows the server message, so another
        // card can be tried.
        if (bean.getRet() != 1) {
            ToastUtils.toastShow(getContext(), bean.getMsg() + "");
            return;
        }
        // 启动H5支付界面；它查询订单状态后回报给支付监听
        GrWebReActivity.onPayProcessListener = onPayProcessListener;
        Intent h5 = new Intent(context, GrWebReActivity.class);
        // "wechat" maps to "wei"; any other tag maps to "alipay".
        h5.putExtra("bg", type.equals("wechat") ? "wei" : "alipay");
        h5.putExtra("pay_url", bean.getPay_url());
        context.startActivity(h5);
        dismiss();
    }

    private void dialog(String msg) {
        // The popup is half the display's width and 40% of its height, centred over this dialog.
        // Its button or an outside touch closes it, and the picker stays open underneath.
        final PopupWindow popupWindow = new PopupWindow(context);
        View view = context.getLayoutInflater().inflate(GrR.layout.gr_pay_intercept_ysdk, null);
        popupWindow.setContentView(view);
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        popupWindow.setWidth((int) (dm.widthPixels * 0.5));
        popupWindow.setHeight((int) (dm.heightPixels * 0.4));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) view.findViewById(GrR.id.gr_pay_intercept_msg)).setText(msg);
        Button button = view.findViewById(GrR.id.gr_pay_intercept_okButtom);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
