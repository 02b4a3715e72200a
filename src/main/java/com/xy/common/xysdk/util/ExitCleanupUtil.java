/*
 * Ends a session: removes the floating items, marks the user logged out and drops the game
 * activity.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;

import com.xy.common.xysdk.ui.XYFloatingItems;

/**
 * 退出时清理
 */
public class ExitCleanupUtil {

    public static void cleanup(Activity activity) {
        XYFloatingItems.destroy();
        StringUtils.isLogined = false;
        StringUtils.gameActivity = null;
    }
}
