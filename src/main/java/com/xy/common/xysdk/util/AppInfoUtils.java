/*
 * Version lookups for the host package, plus exitApp, which only finishes the given activity.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtils {

    /**
     * Returns 0 when the package lookup fails, so getVersionCodeString then yields "0".
     */
    public static long getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Unlike the version code, this throws on a failed lookup.
     */
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static void exitApp(Activity activity) {
        activity.finish();
    }

    /**
     * 请求用的版本号（versionCode）
     */
    public static String getVersionCodeString(Context context) {
        return getVersionCode(context) + "";
    }
}
