/*
 * Eager singleton that flags an emulator from the build fingerprint and model.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.os.Build;

/**
 * 模拟器检测（按设备指纹）
 */
public class SimulatorDetector {
    private static final SimulatorDetector instance = new SimulatorDetector();

    public static SimulatorDetector getInstance() {
        return instance;
    }

    public boolean isSimulator(Context context, int level) {
        // String.valueOf turns a null build field into "null", and lowercasing makes the checks
        // case-insensitive, so "Android SDK built for x86" matches.
        String fingerprint = String.valueOf(Build.FINGERPRINT).toLowerCase();
        String model = String.valueOf(Build.MODEL).toLowerCase();
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("emulator") || model.contains("android sdk built for");
    }
}
