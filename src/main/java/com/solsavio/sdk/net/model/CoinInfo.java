/*
 * Exposes only ret; ImageUtils stores it as JSON in preferences.
 */
package com.solsavio.sdk.net.model;

/** Answer of do=gameInfo (the game coin rate). */
public class CoinInfo {

    private int ret;

    public int getRet() {
        return ret;
    }
}
