/*
 * Formats a byte count as text, switching from bytes to kilobytes to megabytes at powers of 1024.
 */
package com.solsavio.mobile.service;

import java.util.Locale;

public class GrUpdateTextHelp {

    /** A byte count as text: "512B", "12.34K", "5.67M". */
    public static String getSizeText(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            // Locale.US keeps a dot as the decimal separator; for example 1536 gives "1.50K", and
            // 3145728 gives "3.00M".
            return String.format(Locale.US, "%.2fK", bytes / 1024f);
        }
        return String.format(Locale.US, "%.2fM", bytes / (1024f * 1024f));
    }
}
