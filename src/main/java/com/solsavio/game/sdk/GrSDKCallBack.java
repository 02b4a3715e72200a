/*
 * Callbacks the SDK makes into the game for init, user-plugin init, login token or cancel, token
 * binding, pay, logout and exit.
 */
package com.solsavio.game.sdk;

import com.solsavio.game.sdk.verify.GRToken;

/** Implemented by the game. */
public interface GrSDKCallBack {

    void onInitResult(int code);

    void onInitUserPluginResult(int code);

    void onLoginResult(GRToken token);

    void onLoginCancel();

    void onBindTokenResult(int code);

    void onPayResult(int code);

    void onLogoutResult(int code);

    void onExit();
}
