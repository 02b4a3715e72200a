// Stand-in for the floating-item library's overlay permission check (com.ys.floatingitem).
package com.ys.floatingitem;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class OverlayPermissionChecker {
    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }
}
