/*
 * Wraps a web-view plugin, loaded as plugin 7 through the factory's activity-free path, behind a
 * lazily created singleton. It exposes an X5 support check, the X5 web view and the init state.
 * Calls made without a plugin return false or null, except isSuportX5, which reports failure to
 * its listener.
 */
package com.solsavio.game.sdk.plugin;

import android.app.Activity;

import com.solsavio.game.sdk.GRPluginFactory;
import com.solsavio.game.sdk.GRWebView;
import com.solsavio.game.sdk.GRX5InitListener;
import com.solsavio.mobile.webui.wk.IWebView;

public class SolsavioWebView {
    private GRWebView webviewPlugin;
    private static SolsavioWebView instance;

    private SolsavioWebView() {

    }

    public void init() {
        webviewPlugin = (GRWebView) GRPluginFactory.getInstance().initPluginWithoutActivity(7);
    }

    public static SolsavioWebView getInstance() {
        if (instance == null) {
            instance = new SolsavioWebView();
        }
        return instance;
    }

    public boolean isSupport(String methodName) {
        if (webviewPlugin ==null) {
            return false;
        }
        return webviewPlugin.isSupportMethod(methodName);
    }

    /**
     * With no plugin the listener still receives onInitFail, so a caller waiting on the callback
     * always gets an answer; initListener must not be null here.
     */
    public void isSuportX5(GRX5InitListener initListener, Activity context) {
        if (webviewPlugin ==null) {
            initListener.onInitFail();
            return;
        }
        webviewPlugin.isSuportX5(initListener,context);
    }

    public IWebView getX5WebView() {
        if (webviewPlugin ==null) {
            return null;
        }
        return webviewPlugin.getX5WebView();
    }

    public boolean isInited() {
        if (webviewPlugin ==null) {
            return false;
        }
        return webviewPlugin.isInited();
    }
}
