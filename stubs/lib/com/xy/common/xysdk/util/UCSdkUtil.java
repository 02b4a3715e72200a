// Stand-in for the UC ad-attribution SDK wrapper (ad service: plain stand-in that only logs).
package com.xy.common.xysdk.util;

import android.app.Application;
import android.util.Log;

public class UCSdkUtil {
    public static void init(Application application, String appId, String appName) {
        Log.i("UCSdkUtil", "init " + appId + " " + appName);
    }

    public static void start() {
        Log.i("UCSdkUtil", "start");
    }
}
