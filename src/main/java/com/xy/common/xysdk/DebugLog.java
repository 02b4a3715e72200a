/*
 * Logs debug and error messages to Logcat only while debugEnabled is set, tagging each with the
 * calling class, method and line, optionally after tagPrefix.
 */
package com.xy.common.xysdk;

import android.text.TextUtils;
import android.util.Log;

/**
 * 调试用
 */
public class DebugLog {
    public static String tagPrefix = "";
    public static boolean debugEnabled = false;

    private static String callerTag() {
        // Index 4 is the code that called debug or error, which holds only while callerTag is
        // called directly from those two methods.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        final String clazzName = caller.getClassName();
        final String callerClazzName = clazzName.substring(clazzName.lastIndexOf(".") + 1);
        final String tag = String.format("%s.%s(L:%d)", callerClazzName, caller.getMethodName(), caller.getLineNumber());

        if (!TextUtils.isEmpty(tagPrefix)) {
            return tagPrefix + ":" + tag;
        }
        return tag;
    }

    public static void debug(String msg) {
        if (debugEnabled) {
            Log.d(callerTag(), msg);
        }
    }

    public static void error(String msg) {
        if (debugEnabled) {
            Log.e(callerTag(), msg);
        }
    }
}
