/*
 * Blank test: true for null, for an empty string, or for one made only of characters that trim
 * removes.
 */
package com.solsavio.mobile.utils;

public class StringHelper {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
