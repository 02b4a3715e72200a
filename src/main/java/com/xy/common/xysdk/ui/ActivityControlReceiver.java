/*
 * Receiver bound at construction to one activity; it finishes that activity when the intent's
 * action extra is "finish" and ignores any other or missing value.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "activity_control" 广播：结束游戏界面
 */
public class ActivityControlReceiver extends BroadcastReceiver {
    private final Activity activity;

    public ActivityControlReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The literal comes first, so a missing extra (null) simply does not match.
        if ("finish".equals(intent.getStringExtra("action"))) {
            activity.finish();
        }
    }
}
