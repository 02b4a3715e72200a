/*
 * Creates a pay dialog and keeps a static reference to it so clearAllDialog can dismiss it later.
 */
package com.solsavio.mobile;

import android.app.Activity;

import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.mobile.dialog.GrPayYsdkDialog;

public class GrPayYsdkControl {

    private static GrPayYsdkDialog payYsdkDialog;

    public static GrPayYsdkDialog createPayYsdkDialog(Activity context, SolsaVioCallBackListener.OnPayProcessListener onPayProcessListener,
                                                      GRPayParams params, GRUserExtraData data, int ratio, int isalipay) {
        // Only the latest dialog is tracked: a new call replaces the reference without dismissing
        // the earlier one.
        payYsdkDialog = new GrPayYsdkDialog(context, onPayProcessListener, params, data, ratio, isalipay);
        return payYsdkDialog;
    }

    public static void clearAllDialog() {
        if (payYsdkDialog != null) {
            payYsdkDialog.dismiss();
            // Clearing the reference makes a repeat call a no-op.
            payYsdkDialog = null;
        }
    }
}
