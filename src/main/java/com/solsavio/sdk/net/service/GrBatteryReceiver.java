/*
 * Battery broadcast receiver that turns the reported level into a whole percentage before storing
 * it.
 */
package com.solsavio.sdk.net.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.solsavio.mobile.utils.ImageUtils;

/** Keeps the battery level (percent) in the pref solsavio_phone_battery. */
public class GrBatteryReceiver extends BroadcastReceiver {

    public GrBatteryReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Scale defaults to 100 when absent, and level 45 of scale 50 stores 90; a scale of 0 or
        // less stores the raw level so nothing divides by zero.
        ImageUtils.setSharePreferences(context, "solsavio_phone_battery", scale > 0 ? level * 100 / scale : level);
    }
}
