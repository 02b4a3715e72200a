/*
 * Application hook that starts the SDK's HTTP plugin as soon as the base context is attached; the
 * create and configuration hooks do nothing.
 */
package com.solsavio.mobile;

import android.content.Context;
import android.content.res.Configuration;

import com.solsavio.game.sdk.GRApplicationListener;
import com.solsavio.game.sdk.plugin.SolsavioHttp;

/**
 * Proxied first by GRSDK.onAppAttachBaseContext: starts the SDK's own HTTP plugin.
 */
public class GrHttpApplication implements GRApplicationListener {

    public GrHttpApplication() {
    }

    @Override
    public void onProxyCreate() {
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {
        // Attach runs before Application.onCreate, so the plugin is ready for anything started
        // there.
        SolsavioHttp.getInstance().init(SolsavioHttp.HTTP_UTILITY_TYPE);
    }

    @Override
    public void onProxyConfigurationChanged(Configuration config) {
    }
}
