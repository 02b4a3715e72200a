/*
 * Thin wrapper that passes the network type query to PhoneBaseInfoHelper.getNetWorkType unchanged.
 */
package com.solsavio.statistics.util;

import android.content.Context;

import com.solsavio.mobile.base.PhoneBaseInfoHelper;

public class NetUtils {

    /** "wifi", "mobile", … or "none". */
    public static String getNetworkStateName(Context context) {
        return PhoneBaseInfoHelper.getNetWorkType(context);
    }
}
