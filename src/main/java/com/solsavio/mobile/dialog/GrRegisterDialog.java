package com.solsavio.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;

/** Placeholder: its job belongs to a later issue. */
public class GrRegisterDialog extends Dialog {

    public GrRegisterDialog(Activity activity) {
        super(activity);
    }
}
