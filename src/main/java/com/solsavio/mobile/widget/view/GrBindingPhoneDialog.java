package com.solsavio.mobile.widget.view;

import android.app.Activity;
import android.app.Dialog;

/** Placeholder: its job belongs to a later issue. */
public class GrBindingPhoneDialog extends Dialog {

    private static GrBindingPhoneDialog instance;

    private GrBindingPhoneDialog(Activity activity, int type) {
        super(activity);
    }

    public static GrBindingPhoneDialog getInstance(Activity activity, int type) {
        instance = new GrBindingPhoneDialog(activity, type);
        return instance;
    }
}
