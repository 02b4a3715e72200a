package com.xy.common.xysdk.ui;

import android.app.Activity;

/**
 * 悬浮球 (完成于后续任务)
 */
public class XYFloatingItems {

    public static void destroy() {
    }

    public static void create(Activity activity) {
    }

    public static void display() {
    }
}
