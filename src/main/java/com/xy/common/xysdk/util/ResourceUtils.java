/*
 * Resolves a resource id by name and type; getIdentifier returns 0 when none exists.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

public class ResourceUtils {

    public static int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
