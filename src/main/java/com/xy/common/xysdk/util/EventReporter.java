/*
 * Writes SDK log lines under one shared tag at debug, info or verbose level.
 */
package com.xy.common.xysdk.util;

import android.util.Log;

public class EventReporter {
    private static final String TAG = "XYSDK";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg) {
        Log.v(TAG, msg);
    }
}
