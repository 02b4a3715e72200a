/*
 * Checks or requests a single runtime permission, and reduces a request's results to one code,
 * which is logged.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 运行时权限：0 = 已授权
 */
public class PermissionUtil {

    public static int checkPermission(Activity activity, String perm, int code) {
        // Below Android 6.0 permissions are granted at install time, so 0 is returned without
        // checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED) {
            return 0;
        }
        // Returns -1 at once; the user's answer arrives later in the activity's
        // onRequestPermissionsResult under the given code.
        activity.requestPermissions(new String[]{perm}, code);
        return -1;
    }

    public static int checkPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as happens when the request is interrupted, counts as denied.
        // Otherwise the result is 0 only when every entry is granted.
        if (grantResults == null || grantResults.length == 0) {
            return -1;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return -1;
            }
        }
        return 0;
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        EventReporter.debug("permission " + requestCode + " result " + checkPermissionsResult(activity, requestCode, permissions, grantResults));
    }
}
