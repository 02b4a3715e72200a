package com.solsavio.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;

/** Placeholder: its job belongs to a later issue. */
public class GrForgetPwdDialog extends Dialog {

    public GrForgetPwdDialog(Activity activity) {
        super(activity);
    }
}
