package com.solsavio.mobile.gamenotice;

import android.app.Activity;

import com.solsavio.mobile.SolsaVioCallBackListener;

/** Placeholder: the notice and the own-platform login entry belong to a later issue. */
public class GrShowGameNotice {

    private static GrShowGameNotice instance;

    private GrShowGameNotice() {
    }

    public static GrShowGameNotice getInstance() {
        if (instance == null) {
            instance = new GrShowGameNotice();
        }
        return instance;
    }

    public void show(Activity activity, SolsaVioCallBackListener.OnLoginProcessListener listener) {
    }
}
