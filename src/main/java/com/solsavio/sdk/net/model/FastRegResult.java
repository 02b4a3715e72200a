/*
 * Gives the status plus the user name and password strings from a quick registration.
 */
package com.solsavio.sdk.net.model;

/** Answer of do=fastreg. */
public class FastRegResult {

    private int ret;
    private String uname;
    private String pwd;

    public int getRet() {
        return ret;
    }

    public String getUname() {
        return uname;
    }

    public String getPwd() {
        return pwd;
    }
}
