// Stand-in for the Kuaishou ad-attribution SDK wrapper (ad service: plain stand-in that only logs).
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.util.Log;

public class KuaiShouReporter {
    public static void init(Activity activity, String appId, String appName) {
        Log.i("KuaiShouReporter", "init " + appId + " " + appName);
    }

    public static void onResume(Activity activity) {
        Log.i("KuaiShouReporter", "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i("KuaiShouReporter", "onPause");
    }
}
