/*
 * Looks up a string resource by name at run time; when no such resource exists (id 0), the name
 * itself is returned.
 */
package com.solsavio.statistics.util;

import android.content.Context;

/** Resources looked up by name in the app's package. */
public class GrRUtil {

    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }
}
