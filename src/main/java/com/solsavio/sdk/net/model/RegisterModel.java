/*
 * The status code, error number and message of a registration attempt, all read-only.
 */
package com.solsavio.sdk.net.model;

/** Answer of sdk_passport.php do=reg. */
public class RegisterModel {

    private int ret;
    private int error;
    private String msg;

    public int getRet() {
        return ret;
    }

    public int getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }
}
