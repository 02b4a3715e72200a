// Stand-in for the Baidu ad-attribution SDK wrapper (ad service: plain stand-in that only logs).
package com.xy.common.xysdk.util;

import android.app.Application;
import android.util.Log;

public class BaiduReporter {
    public static void init(Application application, long appId, String appName) {
        Log.i("BaiduReporter", "init " + appId + " " + appName);
    }

    public static void start() {
        Log.i("BaiduReporter", "start");
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("BaiduReporter", "onRequestPermissionsResult " + requestCode);
    }
}
