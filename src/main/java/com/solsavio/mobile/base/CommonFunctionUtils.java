/*
 * Static helpers shared by the SDK. They read manifest meta-data ids with a "0" default, report
 * app and device facts, turn a dotted IPv4 string into a number, start the install of a downloaded
 * APK and check whether a package is installed. Each method stands alone and keeps no state.
 */
package com.solsavio.mobile.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.solsavio.game.sdk.utils.GRHttpUtils;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class CommonFunctionUtils {

    /** Dismisses the dialog if it is showing; null is fine. */
    public static void cancelDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Meta-data SOLSAVIO_AGENT_ID, "0" when missing. */
    public static String getAgentId(Context context) {
        String id = GRHttpUtils.getStringFromMateData(context, "SOLSAVIO_AGENT_ID");
        // An empty meta-data value becomes "0", so callers always get a usable id string; the site
        // and corps ids below follow the same rule.
        return id.length() == 0 ? "0" : id;
    }

    /** Meta-data SOLSAVIO_SITE_ID, "0" when missing. */
    public static String getSiteId(Context context) {
        String id = GRHttpUtils.getStringFromMateData(context, "SOLSAVIO_SITE_ID");
        return id.length() == 0 ? "0" : id;
    }

    /** Meta-data SOLSAVIO_CORPS_ID, "0" when missing. */
    public static String getCorpsId(Context context) {
        String id = GRHttpUtils.getStringFromMateData(context, "SOLSAVIO_CORPS_ID");
        return id.length() == 0 ? "0" : id;
    }

    /** The game's versionName. */
    public static String getSolsavioGameVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be absent from the manifest, so null is turned into "".
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        // String.valueOf turns the label CharSequence into a plain String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** The first non-loopback IPv4 address of this device, or "0.0.0.0". */
    public static String getStringIPAdress(Context context) {
        try {
            // Interfaces and their addresses are walked in the order the system lists them, and
            // the first non-loopback IPv4 address wins; IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }

    public static long ip2int(String ip) {
        long result = 0;
        for (String part : ip.split("\\.")) {
            result = (result << 8) | (Long.parseLong(part) & 0xff);
        }
        return result;
    }

    public static void install(File apk, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = Uri.parse("content://" + context.getPackageName() + ".solsavio.fileprovider/apk/" + apk.getName());
            // The installer needs this grant to read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which becomes
            // false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
