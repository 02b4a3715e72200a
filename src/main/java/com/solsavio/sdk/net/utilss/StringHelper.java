/*
 * Blank test where null, empty or whitespace-only all count as blank.
 */
package com.solsavio.sdk.net.utilss;

public class StringHelper {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
