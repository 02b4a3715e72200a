/*
 * Holds the status, the reason text and the gift code itself, with getters only.
 */
package com.solsavio.sdk.net.model;

/** Answer of do=get_gamecode: ret 1 gives the gift code, otherwise msg says why not. */
public class GiftCodeJBean {

    private int ret;
    private String msg;
    private String code;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getCode() {
        return code;
    }
}
