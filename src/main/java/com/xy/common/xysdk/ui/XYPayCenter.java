/*
 * Runs an in-game payment from order to result. startPayDialog shows an XYPayDialog, then signs
 * and sends the order fields on an io thread, and passes the reply back to the main thread through
 * mainHandler. If the order succeeds, the dialog loads the order's pay URL, and dismissing the
 * dialog starts checkOrder, which asks the server for the order state and reports to the
 * XYPayCallback. If the order fails, payFailed shows a toast, closes the dialog and reports an
 * error. The singleton also keeps the values given to setGDT; gdtId is the first signed order
 * field.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.DToastUtils;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYPayCenterOrder;
import com.xy.common.xysdk.network.XYApi;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 支付中心
 */
public class XYPayCenter {
    /**
     * Created lazily by instance(), under the class lock, so concurrent first calls share one
     * object.
     */
    private static XYPayCenter instance;
    public XYUpdateCallback xyUpdateCallback;
    public String gdtId;
    public String gdtSec;
    public String gdtPackage_id;
    /**
     * Bound to the main looper so order results, which are not delivered on the main thread here,
     * can touch the dialog and show toasts.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized XYPayCenter instance() {
        if (instance == null) {
            instance = new XYPayCenter();
        }
        return instance;
    }

    /**
     * 设置拉取完成后的初始化：检查强制更新
     */
    public void initConfig(Activity activity, String gameId) {
        XYSdk.checkUpdate(activity, gameId);
    }

    /**
     * Of the three values, this class reads only gdtId, as the first order field.
     */
    public void setGDT(String appid, String appname, String packageId) {
        gdtId = appid;
        gdtSec = appname;
        gdtPackage_id = packageId;
    }

    /**
     * 支付弹窗：显示金额与角色，向平台下单 (returnOrderId)，打开订单的支付页；
     * 关闭支付页后再查订单状态，已支付回调 onPayComplete，否则 onPayError。
     */
    public void startPayDialog(final Activity activity, final XYPayCallback callback, String rmb, String uid, String roleName, String productId,
                               String roleId, String sid, String orderId, String notifyUrl, String gameId, String extra1, String extra2) {
        final XYPayDialog dialog = new XYPayDialog(activity, rmb, roleName);
        dialog.show();
        // The array order is both the order of returnOrderId's arguments and the order of the
        // signed text, so any reordering changes both. An unset gdtId becomes "" so the signature
        // never covers a null there.
        String[] fields = {TextUtils.isEmpty(gdtId) ? "" : gdtId, gameId, StringUtils.aid, uid, roleName, sid, roleId, productId, rmb, orderId,
                StringUtils.isSimulatorid, "0", "android"};
        XYApi.get().returnOrderId(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7], fields[8], fields[9],
                fields[10], fields[11], fields[12], sign(fields))
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<XYCommonResp<XYPayCenterOrder>>() {
                    @Override
                    public void onNext(final XYCommonResp<XYPayCenterOrder> resp) {
                        // Every path ends in one outcome: payFailed reports an error at once,
                        // while showPayPage defers the outcome to the dialog's dismissal.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (resp.isSuccess()) {
                                    showPayPage(activity, dialog, resp.result, callback);
                                } else {
                                    payFailed(activity, dialog, resp.msg, callback);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                payFailed(activity, dialog, "下单失败，请检查网络", callback);
                            }
                        });
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * Shows the toast first, then dismisses. No dismiss listener is set on this path, so closing
     * the dialog here starts no order check.
     */
    private void payFailed(Activity activity, XYPayDialog dialog, String msg, XYPayCallback callback) {
        DToastUtils.showBottomToast(activity, msg);
        dialog.dismiss();
        callback.onPayError(msg);
    }

    /**
     * The listener is installed before the page loads, so a later dismissal, including one from
     * the dialog's close view, queries this order.
     */
    private void showPayPage(final Activity activity, XYPayDialog dialog, final XYPayCenterOrder order, final XYPayCallback callback) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                checkOrder(activity, order, callback);
            }
        });
        dialog.loadPayPage(order.pay_url);
    }

    /**
     * 支付页关闭后向平台查询订单状态
     */
    private void checkOrder(final Activity activity, final XYPayCenterOrder order, final XYPayCallback callback) {
        // Builds an encrypted GET URL from order_id plus the common parameters that StringUtils
        // appends.
        String url = StringUtils.AESencryption(activity, new StringBuilder("order_id=" + order.order_id), XYApi.BASE_URL + "mgsdk/pay/getOrderState");
        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<XYPayCenterOrder>>(new TypeToken<XYCommonResp<XYPayCenterOrder>>() {
        }, activity) {
            @Override
            public void onSuccess(Response<XYCommonResp<XYPayCenterOrder>> response) {
                XYCommonResp<XYPayCenterOrder> resp = response.body();
                // isSuccess is checked first so result is read only on a successful reply; a
                // successful reply with an unpaid order still ends in onPayError.
                if (resp.isSuccess() && resp.result.isPaid()) {
                    DToastUtils.showBottomToast(activity, "支付成功");
                    callback.onPayComplete(order.order_id);
                } else {
                    // A successful but unpaid reply gets a fixed local message; a failed reply
                    // passes the server's msg through.
                    String msg = resp.isSuccess() ? "订单未支付" : resp.msg;
                    DToastUtils.showBottomToast(activity, msg);
                    callback.onPayError(msg);
                }
            }

            @Override
            public void onError(Response<XYCommonResp<XYPayCenterOrder>> response) {
                // Keeps the base callback's own error handling before the SDK's toast and
                // callback.
                super.onError(response);
                DToastUtils.showBottomToast(activity, "查询订单失败");
                callback.onPayError("查询订单失败");
            }
        });
    }

    /**
     * 签名：下单参数按接口顺序以 "&" 连接后的 MD5（小写十六进制）
     */
    private static String sign(String[] fields) {
        StringBuilder sb = new StringBuilder();
        for (String field : fields) {
            // Separators depend on the builder's length, so leading empty fields add none. With
            // gdtId "" and gameId "g", the text starts "g&", not "&g&". A null field is appended
            // as "null".
            sb.append(sb.length() == 0 ? "" : "&").append(field);
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the value positive, and %032x pads to 32 hex digits, so digests with
            // leading zero bytes keep their full length.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            // MD5 is a standard JDK algorithm; the exception is wrapped unchecked so callers need
            // no handler.
            throw new IllegalStateException(e);
        }
    }
}
