/*
 * Web view plugin contract: a support check reported through a GRX5InitListener, the IWebView it
 * hands out, and an init flag.
 */
package com.solsavio.game.sdk;

import android.app.Activity;

import com.solsavio.mobile.webui.wk.IWebView;

public interface GRWebView {

    boolean isSupportMethod(String methodName);

    void isSuportX5(GRX5InitListener listener, Activity activity);

    IWebView getX5WebView();

    boolean isInited();
}
