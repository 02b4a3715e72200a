/*
 * Writes Android log lines at info, debug or error level, using the fixed tag "solsavio" when only
 * a message is given; String.valueOf turns a null message into the text "null".
 */
package com.solsavio.mobile.log;

/** The SDK's log, tagged "solsavio" when no tag is given. */
public class Log {

    private static final String TAG = "solsavio";

    public static void i(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
