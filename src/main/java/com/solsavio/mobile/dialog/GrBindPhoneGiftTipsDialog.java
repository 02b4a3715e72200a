package com.solsavio.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;

/** Placeholder: its job belongs to a later issue. */
public class GrBindPhoneGiftTipsDialog extends Dialog {

    private static GrBindPhoneGiftTipsDialog instance;

    private GrBindPhoneGiftTipsDialog(Activity activity) {
        super(activity);
    }

    public static GrBindPhoneGiftTipsDialog getInstance(Activity activity) {
        instance = new GrBindPhoneGiftTipsDialog(activity);
        return instance;
    }
}
