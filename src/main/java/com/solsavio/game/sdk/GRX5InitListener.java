/*
 * Receives the outcome of GRWebView.isSuportX5 as success or failure.
 */
package com.solsavio.game.sdk;

public interface GRX5InitListener {

    void onInitSuccess();

    void onInitFail();
}
