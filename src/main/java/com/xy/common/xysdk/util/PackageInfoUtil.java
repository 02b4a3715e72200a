/*
 * Returns the host app's package name and version name.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

public class PackageInfoUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Any failure yields "", whereas AppInfoUtils.getVersionName throws.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
