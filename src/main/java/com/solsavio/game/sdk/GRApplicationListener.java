/*
 * Application hooks for create, attach-base-context and configuration change, each taking the
 * platform's argument.
 */
package com.solsavio.game.sdk;

import android.content.Context;
import android.content.res.Configuration;

public interface GRApplicationListener {

    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration config);
}
