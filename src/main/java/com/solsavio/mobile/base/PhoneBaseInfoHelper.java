/*
 * Collects device facts as strings: the ANDROID_ID, the active network kind, CPU frequency, core
 * count and name, total memory, model and Android version, and baseband version. Values from /proc
 * and /sys are read through readLine. When a source is missing, the string getters give an empty
 * or fallback value rather than null.
 */
package com.solsavio.mobile.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/** Device facts for the reports. */
public class PhoneBaseInfoHelper {

    /** The device id apps may read (ANDROID_ID). */
    public static String getIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as "none".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // A connected type other than wifi or mobile, such as ethernet, gives "other".
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    public static String getMaxCpuFreq() {
        // The file holds one number in kHz, and readFirstLine returns that line.
        String freq = readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        return freq == null ? "" : freq.trim();
    }

    public static int getNumCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** MemTotal of /proc/meminfo, e.g. "3861472 kB". */
    public static String getTotalMemory(Context context) {
        String line = readLine("/proc/meminfo", "MemTotal");
        return line == null ? "" : line.substring(line.indexOf(':') + 1).trim();
    }

    /** [0] the model, [1] the Android version. */
    public static String[] getSysVersion(Context context) {
        return new String[]{Build.MODEL, Build.VERSION.RELEASE};
    }

    public static String getCpuName(Context context) {
        String line = readLine("/proc/cpuinfo", "Hardware");
        if (line == null) {
            line = readLine("/proc/cpuinfo", "model name");
        }
        // "Hardware" is tried first, then "model name", then Build.HARDWARE; the part after the
        // colon is trimmed.
        return line == null ? Build.HARDWARE : line.substring(line.indexOf(':') + 1).trim();
    }

    public static String getBaseband_Ver() {
        String radio = Build.getRadioVersion();
        return radio == null ? "" : radio;
    }

    private static String readFirstLine(String path) {
        // Every line starts with the empty prefix, so this returns the first line.
        return readLine(path, "");
    }

    private static String readLine(String path, String prefix) {
        // An unreadable file gives null at once, without opening it.
        if (!new File(path).canRead()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Returns the first match. A prefix is a plain start, so "Hardware" also matches a
                // line such as "HardwareX".
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
