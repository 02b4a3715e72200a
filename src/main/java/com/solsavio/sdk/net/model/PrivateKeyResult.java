/*
 * Carries the status and the pri_k2 text, which ApplicationContext.constructPrivateKey can turn
 * into a key.
 */
package com.solsavio.sdk.net.model;

/** Answer of do=getprivkey. */
public class PrivateKeyResult {

    private int ret;
    private String pri_k2;

    public int getRet() {
        return ret;
    }

    public String getPri_k2() {
        return pri_k2;
    }
}
