/*
 * Keeps the oaid and a saved version string in a private preferences file of their own, separate
 * from the SDK's other stores.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * oaid 与已下载 APK 版本的保存
 */
public class OaidHelper {
    private static final String PREFS = "xy_oaid";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Both getters return "" until a value is saved. apply writes to disk later, but reads see the
     * new value at once.
     */
    public static String readOaid(Context context) {
        return prefs(context).getString("oaid", "");
    }

    public static void saveOaid(Context context, String oaid) {
        prefs(context).edit().putString("oaid", oaid).apply();
    }

    public static String getSavedVersion(Context context) {
        return prefs(context).getString("savedVersion", "");
    }

    public static void setSavedVersion(Context context, String version) {
        prefs(context).edit().putString("savedVersion", version).apply();
    }
}
