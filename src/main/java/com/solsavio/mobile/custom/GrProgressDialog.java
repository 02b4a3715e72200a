/*
 * Narrows the progress dialog's constructor to take an Activity; the spinner and message work
 * exactly as in CustProgressDialog.
 */
package com.solsavio.mobile.custom;

import android.app.Activity;

/** A spinner with a message, shown over an Activity. */
public class GrProgressDialog extends CustProgressDialog {

    public GrProgressDialog(Activity context, int themeResId, String msg) {
        super(context, themeResId, msg);
    }
}
