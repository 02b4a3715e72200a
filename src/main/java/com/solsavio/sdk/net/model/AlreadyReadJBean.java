/*
 * Carries only the status code of a mark-as-read request.
 */
package com.solsavio.sdk.net.model;

/** Answer of do=notice_read. */
public class AlreadyReadJBean {

    private int ret;

    public int getRet() {
        return ret;
    }
}
