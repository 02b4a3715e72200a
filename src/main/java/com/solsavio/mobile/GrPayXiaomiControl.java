/*
 * Creates a pay dialog and keeps a static reference to it so clearAllDialog can dismiss it later.
 */
package com.solsavio.mobile;

import android.app.Activity;

import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.mobile.dialog.GrPayXiaomiDialog;

public class GrPayXiaomiControl {

    private static GrPayXiaomiDialog payXiaomiDialog;

    public static GrPayXiaomiDialog createPayXiaomiDialog(Activity context, SolsaVioCallBackListener.OnPayProcessListener onPayProcessListener,
                                                          GRPayParams params, GRUserExtraData data, int ratio, int hideAlipay, int hideWx) {
        // Only the latest dialog is tracked: a new call replaces the reference without dismissing
        // the earlier one.
        payXiaomiDialog = new GrPayXiaomiDialog(context, onPayProcessListener, params, data, ratio, hideAlipay, hideWx);
        return payXiaomiDialog;
    }

    public static void clearAllDialog() {
        if (payXiaomiDialog != null) {
            payXiaomiDialog.dismiss();
            // Clearing the reference makes a repeat call a no-op.
            payXiaomiDialog = null;
        }
    }
}
