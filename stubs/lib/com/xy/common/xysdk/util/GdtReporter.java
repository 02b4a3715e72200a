// Stand-in for the GDT (Tencent ads) attribution SDK wrapper (ad service: plain stand-in that only logs).
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public class GdtReporter {
    public static void init(Application application, String id, String secret, String packageId) {
        Log.i("GdtReporter", "init " + id + " " + packageId);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.i("GdtReporter", "onRequestPermissionsResult " + requestCode);
    }

    public static void onCreate(Activity activity) {
        Log.i("GdtReporter", "onCreate");
    }

    public static void onResume(Activity activity) {
        Log.i("GdtReporter", "onResume");
    }
}
