/*
 * Holds the strings u and p with no setters, so only reflection can fill them.
 */
package com.solsavio.sdk.net.model;

/** One stored account. */
public class LoginInfo {

    private String u;
    private String p;

    public String getU() {
        return u;
    }

    public String getP() {
        return p;
    }
}
