/*
 * Reads settings from the application's manifest meta-data; init copies two of them into
 * StringUtils' shared fields.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 从 manifest 的 meta-data 读取 XY_APPID / XY_AID / XY_CHANNEL_LOCK
 */
public class AppIdUtil {

    /**
     * Fetches ApplicationInfo on every call. A missing bundle or key gives "". String.valueOf
     * turns non-string values, such as a meta-data number parsed as an Integer, into text, so 123
     * becomes "123".
     */
    private static String meta(Context context, String name) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle data = info.metaData;
        if (data == null || data.get(name) == null) {
            return "";
        }
        return String.valueOf(data.get(name));
    }

    public static String getAppId(Context context) throws PackageManager.NameNotFoundException {
        return meta(context, "XY_APPID");
    }

    public static String getAid(Context context) throws PackageManager.NameNotFoundException {
        return meta(context, "XY_AID");
    }

    public static String getChannelLock(Context context) throws PackageManager.NameNotFoundException {
        return meta(context, "XY_CHANNEL_LOCK");
    }

    /**
     * If the first lookup throws, neither field is assigned and both keep their previous values.
     */
    public static void init(Context context) {
        try {
            StringUtils.bdVid = meta(context, "XY_BD_VID");
            StringUtils.desginId = meta(context, "XY_DESIGN_ID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
