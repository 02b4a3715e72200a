package com.solsavio.mobile;

import android.app.Activity;

/** Placeholder: the version check and update prompt belong to a later issue. */
public class SolsaVioVisionUpdate {

    public SolsaVioVisionUpdate(Activity activity, SolsaVioCallBackListener.OnCallbackListener listener) {
    }

    public void checkUpdte(Activity activity, String userName) {
    }
}
