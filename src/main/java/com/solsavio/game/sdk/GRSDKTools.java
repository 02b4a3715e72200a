/*
 * Static helpers: one reads a channel suffix from marker entries inside the installed APK, the
 * other tests strings for blank content.
 */
package com.solsavio.game.sdk;

import android.content.Context;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GRSDKTools {

    /** Finds the marker file META-INF/&lt;prefix&gt;&lt;n&gt; in the installed APK and returns &lt;n&gt;, or "". */
    public static String getLogicChannel(Context context, String prefix) {
        String marker = "META-INF/" + prefix;
        try (ZipFile zip = new ZipFile(context.getApplicationInfo().sourceDir)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            // Entries are scanned in archive order and the first name starting with the marker
            // wins; with prefix "ch_" an entry META-INF/ch_7 gives "7".
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(marker)) {
                    return name.substring(marker.length());
                }
            }
        } catch (Exception e) {
            // Any failure opening or reading the APK falls through to the empty result.
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
