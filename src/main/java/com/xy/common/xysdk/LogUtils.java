/*
 * Verbose output is gated by verboseEnabled and tagged verbose/, while debug and error always log;
 * concatenation turns a null message into the text null.
 */
package com.xy.common.xysdk;

import android.util.Log;

/**
 * 调试用
 */
public class LogUtils {

    public static boolean verboseEnabled = false;

    public static void verbose(String tag, String string) {
        if (verboseEnabled) {
            Log.v("verbose/" + tag, "" + string);
        }
    }

    public static void debug(String tag, String string) {
        Log.d(tag, "" + string);
    }

    public static void error(String tag, String string) {
        Log.e(tag, "" + string);
    }
}
