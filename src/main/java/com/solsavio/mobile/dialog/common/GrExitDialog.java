package com.solsavio.mobile.dialog.common;

import android.app.Activity;
import android.app.Dialog;

/** Placeholder: its job belongs to a later issue. */
public class GrExitDialog extends Dialog {

    public GrExitDialog(Activity activity, GrExitListener listener) {
        super(activity);
    }

    public interface GrExitListener {
        void exitSuccess(int code);
    }
}
