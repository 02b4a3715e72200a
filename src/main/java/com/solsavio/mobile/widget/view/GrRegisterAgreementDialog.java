package com.solsavio.mobile.widget.view;

import android.app.Activity;
import android.app.Dialog;

/** Placeholder: its job belongs to a later issue. */
public class GrRegisterAgreementDialog extends Dialog {

    public GrRegisterAgreementDialog(Activity activity, String agreementUrl) {
        super(activity);
    }
}
