/*
 * Converts meta-data values to int or String with fallback defaults, so callers never see null or
 * a parse error.
 */
package com.solsavio.game.sdk.utils;

import android.content.Context;

import com.solsavio.game.sdk.GRPluginFactory;

/** Reads the application's manifest meta-data through the plugin factory. */
public class GRHttpUtils {

    /** 0 when missing. */
    public static int getIntFromMateData(Context context, String key) {
        Object value = GRPluginFactory.getInstance().getMetaData(context).get(key);
        // An Integer is returned as is; other values are parsed from their text, so " 12 " gives
        // 12 and "abc" gives 0.
        if (value instanceof Integer) {
            return (Integer) value;
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "" when missing. */
    public static String getStringFromMateData(Context context, String key) {
        Object value = GRPluginFactory.getInstance().getMetaData(context).get(key);
        return value == null ? "" : value.toString();
    }
}
