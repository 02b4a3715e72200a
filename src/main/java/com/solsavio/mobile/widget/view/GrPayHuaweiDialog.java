/*
 * A subclass that adds nothing of its own. Its constructor passes the activity, listener, pay
 * params, extra data, coin ratio and both hide flags unchanged to GrPayDialog, which does all the
 * work.
 */
package com.solsavio.mobile.widget.view;

import android.app.Activity;

import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.mobile.SolsaVioCallBackListener;
import com.solsavio.mobile.dialog.GrPayDialog;

/** Pay method picker of the Huawei channel: coins at the server's ratio, the cards its hide flags leave. */
public class GrPayHuaweiDialog extends GrPayDialog {

    public GrPayHuaweiDialog(Activity activity, SolsaVioCallBackListener.OnPayProcessListener onPayProcessListener, GRPayParams params, GRUserExtraData extraData, int ratio, int hideAlipay, int hideWx) {
        super(activity, onPayProcessListener, params, extraData, ratio, hideAlipay, hideWx);
    }
}
