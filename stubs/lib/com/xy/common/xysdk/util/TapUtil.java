// Stand-in for the TapTap ad-attribution SDK wrapper (ad service: plain stand-in that only logs).
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.util.Log;

public class TapUtil {
    public static void init(Activity activity, String tapAppId, String channel) {
        Log.i("TapUtil", "init " + tapAppId + " " + channel);
    }

    public static void onResume(Activity activity) {
        Log.i("TapUtil", "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i("TapUtil", "onPause");
    }
}
