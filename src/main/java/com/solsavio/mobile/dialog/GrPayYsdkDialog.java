/*
 * Presents a payment-method chooser for one purchase described by GRPayParams, shows its coin
 * amount and price, and hands the buyer off to a web payment page. A click on the WeChat or Alipay
 * row goes through enterSelect. That method checks the matching app is installed, shows a progress
 * dialog and starts a request on the shared thread pool through GrControlAllPay, with this dialog
 * as the callback. onGrRequestFinished then closes the progress dialog and checks the returned
 * RechargeWebJavaBean. On success it opens GrWebReActivity with the pay URL, passes the pay
 * listener through a static field, and dismisses. The other payment rows only show a popup notice.
 */
package com.solsavio.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.solsavio.statistics.util.Util;

/**
 * Acts both as the click handler for its own rows and as the GrRequestCallback that the pay
 * requests report back to, so one instance carries a purchase from choice to hand-off.
 */
public class GrPayYsdkDialog extends Dialog implements View.OnClickListener,
        GrRequestCallback {
    private static final String TAG = "GrPayYsdDialog";
    /**
     * Read once, by setContentView in onCreate. It defaults to wrap-content in both directions and
     * is replaced only through setViewSize.
     */
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Refers to the most recently constructed dialog, not necessarily this one; the close button
     * and the notice popup both go through it.
     */
    private static GrPayYsdkDialog instance;
    private Context context;
    private TextView titleText, gameCoin, rmbCoin;
    private ImageView closeBtn;
    private RelativeLayout layoutWeicaht, layoutAlipay, layoutQQWallet,
            layoutQQCoin, layoutQQCard, layoutPhoneCard;

    private SolsaVioCallBackListener.OnPayProcessListener onPayProcessListener;
    private GRPayParams params;
    private GRUserExtraData extraData;
    private GrControlAllPay payControl;
    private boolean isPaying = false;
    private Dialog progressdialog = null;// 加载对话框
    private String userName, userId, orderid, agentId;
    private int payMoney;
    private String serverId;
    /**
     * Set by onClick just before enterSelect: 0 selects WeChat and 1 selects Alipay, matching the
     * switch cases there.
     */
    private int payType = 0;// 支付类型
    private boolean isChangeScreenOrientation = false;

    /**
     * A nonzero value shows the Alipay row and hides the phone-card row; zero does the reverse.
     */
    private int hideAlipay;
    private int ratio; // 元宝与人民币的兑换比例

    /**
     * The context must be an Activity, because the notice popup casts it back to Activity to get
     * its inflater and window manager.
     */
    public GrPayYsdkDialog(Activity context,
                           SolsaVioCallBackListener.OnPayProcessListener onPayProcessListener,
                           GRPayParams params, GRUserExtraData extraData, int ratio, int hideAlipay) {
        super(context, GrR.style.gr_PayDialog_ysdk);
        this.context = context;
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        instance = this;
        this.onPayProcessListener = onPayProcessListener;
        this.params = params;
        this.extraData = extraData;
        this.hideAlipay = hideAlipay;
        this.ratio = ratio;
    }

    public static GrPayYsdkDialog getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.getWindow().setWindowAnimations(GrR.style.gr_dialogWindowAnim); // 设置窗口弹出动画
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout diaglogView = (RelativeLayout) inflater.inflate(
                GrR.layout.gr_pay_frame_ysdk, null);
        // Uses whatever layoutParams holds at this moment, so a size set later through setViewSize
        // has no effect on this dialog.
        setContentView(diaglogView, layoutParams);
        closeBtn = diaglogView.findViewById(GrR.id.gr_ysdk_dialog_title_bar_button_close);
        closeBtn.setOnClickListener(this);
        titleText = diaglogView.findViewById(GrR.id.gr_ysdk_dialog_title_bar_titletext);
        layoutWeicaht = diaglogView.findViewById(GrR.id.gr_ysdk_pay_part_layout_weichat);
        layoutWeicaht.setOnClickListener(this);
        layoutAlipay = diaglogView.findViewById(GrR.id.gr_ysdk_pay_part_layout_alipay);
        layoutAlipay.setOnClickListener(this);
        layoutQQWallet = diaglogView.findViewById(GrR.id.gr_ysdk_pay_part_layout_qqwallet);
        layoutQQWallet.setOnClickListener(this);
        layoutQQCoin = diaglogView.findViewById(GrR.id.gr_ysdk_pay_part_layout_qqcoin);
        layoutQQCoin.setOnClickListener(this);
        layoutQQCard = diaglogView.findViewById(GrR.id.gr_ysdk_pay_part_layout_qqcard);
        layoutQQCard.setOnClickListener(this);
        layoutPhoneCard = diaglogView.findViewById(GrR.id.gr_ysdk_pay_part_layout_phonecard);
        layoutPhoneCard.setOnClickListener(this);

        gameCoin = diaglogView.findViewById(GrR.id.gr_ysdk_pay_game_coin);
        rmbCoin = diaglogView.findViewById(GrR.id.gr_ysdk_pay_rmb_coin);
        // Both amounts are filled only when a product name is present; otherwise the views keep
        // their layout text. With price 6 and ratio 10 they read "元宝 × 60" and "￥6.00". The price
        // is an int, so ".00" is appended literally.
        if (null != params.getProductName()) {
            this.gameCoin.setText("元宝 × "
                    + params.getPrice() * ratio);

        }
        if (null != params.getProductName()) {
            this.rmbCoin.setText("￥" + params.getPrice() + ".00");
        }
        this.titleText.setText("确认支付方式");
        // 判断是否显示支付宝支付
        if (hideAlipay != 0) {
            layoutAlipay.setVisibility(View.VISIBLE);
            layoutPhoneCard.setVisibility(View.GONE);
        } else {
            layoutAlipay.setVisibility(View.GONE);
            layoutPhoneCard.setVisibility(View.VISIBLE);
        }
        this.setCanceledOnTouchOutside(false);// 设置点击Dialog外部不消失
        Log.i(TAG, "onCreate");
        // Created here rather than in the constructor, so enterSelect depends on onCreate having
        // run before any row can be clicked.
        payControl = new GrControlAllPay(context);
        // These values are captured once when the dialog is created (serverId again after its
        // default is written), and the request runnables read these fields rather than params.
        userName = GRSDK.getInstance().getUToken().getUsername();
        userId = GRSDK.getInstance().getUToken().getUserID() + "";
        payMoney = params.getPrice();
        serverId = params.getServerId() + "";
        orderid = params.getOrderID();
        agentId = CommonFunctionUtils.getAgentId(context);
        com.solsavio.statistics.util.Util.applyDialogCompat(this);
    }

    /**
     * Writes defaults into the shared params object before dispatch: a blank server id becomes "1"
     * and a null description becomes 商品. The request therefore receives these values, and so does
     * any other holder of params.
     */
    private void enterSelect(int payType) {
        if (params == null) {
            Log.i(TAG, "toPay WdToBuyInfo is null");
            return;
        }
        if (TextUtils.isEmpty(params.getServerId()))
            params.setServerId("1");// 服务器id 为空 传默认值1
        // Re-reads the server id after the default is applied, so the runnables send "1" instead
        // of the empty value captured in onCreate.
        serverId = params.getServerId();
        if (params.getProductDesc() == null)
            params.setProductDesc("商品");
        // Any payType other than 0 or 1 falls through and does nothing.
        switch (payType) {
            case 0:
                // 微信支付
                if (!CommonFunctionUtils.isAppInstalled(context,
                        "com.tencent.mm")) {
                    // Returns before any progress dialog is created, so nothing is left for
                    // onGrRequestFinished to cancel.
                    dialog((Activity) context, "您未安装微信，请安装后重试！");
                    return;
                }
                // Stays on screen until onGrRequestFinished cancels it, whatever the request
                // outcome.
                this.progressdialog = new CustProgressDialog(context,
                        GrR.style.gr_LoginDialog, "加载中...");
                progressdialog.show();
                // The network request runs on a pool thread. The "wechat" string passed to it is
                // the key that onGrRequestFinished branches on.
                SolsaVioThreadManager.THREAD_POOL_EXECUTOR.execute(new Runnable() {

                    @Override
                    public void run() {
                        // 微信H5
                        payControl.getWechatId(
                                serverId,
                                String.valueOf(payMoney),
                                userId,
                                userName,
                                agentId,
                                orderid,
                                extraData, params, "wechat",
                                GrPayYsdkDialog.this);

                    }
                });
                break;
            case 1:// 支付宝H5
                if (CommonFunctionUtils.isAppInstalled(context,
                        "com.eg.android.AlipayGphone")) {
                    this.progressdialog = new CustProgressDialog(context,
                            GrR.style.gr_LoginDialog, "加载中...");
                    progressdialog.show();
                    // Same pattern with the "alipay" key. Unlike the WeChat call, this request is
                    // not given agentId.
                    SolsaVioThreadManager.THREAD_POOL_EXECUTOR
                            .execute(new Runnable() {
                                @Override
                                public void run() {
                                    // 支付宝
                                    payControl.getAlipayId(
                                            serverId,
                                            String.valueOf(payMoney),
                                            userId,
                                            userName,
                                            orderid,
                                            extraData,
                                            params,
                                            "alipay",
                                            GrPayYsdkDialog.this);

                                }
                            });
                } else {
                    dialog((Activity) context, "您未安装支付宝，请安装后重试！");
                    return;
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity. Each check is independent, but a click can match only
        // one row, so at most one branch acts.
        if (null != layoutWeicaht) {
            if (v == layoutWeicaht) {
                this.payType = 0;
                enterSelect(payType);
            }
        }
        if (null != layoutAlipay) {
            if (v == layoutAlipay) {
                this.payType = 1;
                enterSelect(payType);
            }
        }
        // Closes through the static instance, which is the latest constructed dialog rather than
        // necessarily this one.
        if (v == closeBtn) {
            if (instance != null) {
                instance.dismiss();
            }
        }
        // These rows start no request; they only show the notice popup.
        if (v == layoutQQWallet || v == layoutQQCoin || v == layoutQQCard
                || v == layoutPhoneCard) {
            dialog((Activity) context, "该支付方式暂未开通，请选择微信支付！");
        }
    }

    // 设置Dialog的大小的位置
    public void setViewSize(ViewGroup.LayoutParams layoutParams) {
        // Only takes effect if called before the dialog is first shown, since onCreate reads the
        // field once.
        this.layoutParams = layoutParams;
        Log.i(TAG, "setViewSize");
    }

    private void dialog(Activity p_context, String msg) {
        // Builds a notice popup sized to half the screen width and 40% of its height; on a
        // 1080×1920 screen that is 540×768.
        PopupWindow popupWindow = new PopupWindow(p_context);
        View view = p_context.getLayoutInflater().inflate(
                GrR.layout.gr_pay_intercept_ysdk, null);
        popupWindow.setContentView(view);
        DisplayMetrics dm = new DisplayMetrics();
        p_context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        popupWindow.setWidth((int) (dm.widthPixels * 0.5));
        popupWindow.setHeight((int) (dm.heightPixels * 0.4));
        // The transparent background together with outside-touchable lets a tap outside close the
        // popup, in addition to the OK button.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView showMsg = view.findViewById(GrR.id.gr_pay_intercept_msg);
        showMsg.setText(msg);
        Button button = view.findViewById(GrR.id.gr_pay_intercept_okButtom);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                popupWindow.dismiss();
            }
        });
        // Anchored on the static instance's decor view, so that dialog must exist and be attached
        // for the popup to show.
        popupWindow.showAtLocation(instance.getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onGrRequestFinished(String type, Object data) {
        // The progress dialog is closed first, for every result, including failures and unknown
        // types.
        CommonFunctionUtils.cancelDialog(progressdialog);
        if (type.equals("alipay")) {
            RechargeWebJavaBean alipay = (RechargeWebJavaBean) data;
            // Treats a null bean, a null msg or orderid, an empty pay_url, or ret 0 as a failed
            // submission. It shows a generic toast and closes the chooser so the purchase has to
            // be started again.
            if (alipay == null || alipay.getMsg() == null
                    || alipay.getOrderid() == null || "".equals(alipay.getPay_url())
                    || alipay.getRet() == 0) {
                ToastUtils.toastShow(getContext(), "提交数据失败，请重新下单");
                GrPayYsdkDialog.this.dismiss();
                Log.i("solsavio", "alipay params null , return");
                return;
            }
            // Any ret other than 0 or 1 shows the server's message but keeps the chooser open, so
            // the buyer can try another method.
            if (alipay.getRet() != 1) {
                ToastUtils.toastShow(getContext(), alipay.getMsg() + "");
                return;
            }
            Intent h5 = new Intent(context, GrWebReActivity.class);
            // The "bg" extra tells GrWebReActivity which channel the page belongs to: "alipay"
            // here and "wei" in the WeChat branch.
            h5.putExtra("bg", "alipay");
            // The listener is handed over through a static field before the activity starts, so
            // the web page can report the payment result to the original caller.
            GrWebReActivity.onPayProcessListener = onPayProcessListener;
            h5.putExtra("pay_url", alipay.getPay_url());
            context.startActivity(h5);
            GrPayYsdkDialog.this.dismiss();
        } else if (type.equals("wechat")) {
            RechargeWebJavaBean wechat = (RechargeWebJavaBean) data;
            if (wechat == null || wechat.getMsg() == null
                    || wechat.getOrderid() == null || "".equals(wechat.getPay_url())
                    || wechat.getRet() == 0) {
                ToastUtils.toastShow(getContext(), "提交数据失败，请重新下单");
                GrPayYsdkDialog.this.dismiss();
                Log.i("solsavio", "wx params null , return");
                return;
            }
            if (wechat.getRet() != 1) {
                ToastUtils.toastShow(getContext(), wechat.getMsg() + "");
                return;
            }
            // 启动微信支付H5界面，传递H5支付界面的url
            Intent h5 = new Intent(context, GrWebReActivity.class);
            // Mirrors the Alipay branch; only the "bg" value differs.
            h5.putExtra("bg", "wei");
            GrWebReActivity.onPayProcessListener = onPayProcessListener;
            h5.putExtra("pay_url", wechat.getPay_url());
            context.startActivity(h5);
            GrPayYsdkDialog.this.dismiss();
        }
    }

}
