/*
 * Activity-based hooks to start a check of an int type, pause it, and show or dismiss tips.
 */
package com.solsavio.game.sdk;

import android.app.Activity;

public interface GRAddictionCheck {

    boolean start(Activity activity, int type);

    void pause();

    void ageWarnTipsShow(Activity activity);

    void ageWarnTipsDismiss(Activity activity);

    void addictionShow(Activity activity, int type);
}
