/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the digest as hex.
 */
package com.solsavio.sdk.net.utilss;

import java.security.MessageDigest;

public class MD5 {

    /** 32 lower-case hex characters. */
    public static String getMD5String(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes negative bytes print as two digits, so -1 gives ff, not
                // ffffffff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions are rethrown unchecked, so callers need no try.
            throw new RuntimeException(e);
        }
    }
}
