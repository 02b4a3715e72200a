/*
 * Passes the vivo channel's ratio and hide flags straight to GrPayDialog's protected constructor
 * and adds nothing, so display and payment behave the same, with coins shown whenever the ratio is
 * above 0.
 */
package com.solsavio.mobile.dialog;

import android.app.Activity;

import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.mobile.SolsaVioCallBackListener;

/** Pay method picker of the vivo channel: coins at the server's ratio, the cards its hide flags leave. */
public class GrPayVivoDialog extends GrPayDialog {

    public GrPayVivoDialog(Activity activity, SolsaVioCallBackListener.OnPayProcessListener onPayProcessListener, GRPayParams params, GRUserExtraData extraData, int ratio, int hideAlipay, int hideWx) {
        super(activity, onPayProcessListener, params, extraData, ratio, hideAlipay, hideWx);
    }
}
