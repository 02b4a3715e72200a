package com.solsavio.mobile.widget.view;

import android.app.Activity;
import android.app.Dialog;
import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.mobile.SolsaVioCallBackListener;

/** Placeholder: its job belongs to a later issue. */
public class GrPayHuaweiDialog extends Dialog {

    public GrPayHuaweiDialog(Activity activity, SolsaVioCallBackListener.OnPayProcessListener onPayProcessListener, GRPayParams params, GRUserExtraData extraData, int ratio, int hideAlipay, int hideWx) {
        super(activity);
    }
}
