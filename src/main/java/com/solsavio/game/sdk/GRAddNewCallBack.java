/*
 * Holds GetTokenData, a listener with one method that takes nothing and returns nothing.
 */
package com.solsavio.game.sdk;

public class GRAddNewCallBack {

    public interface GetTokenData {
        void onGetTokenData();
    }
}
