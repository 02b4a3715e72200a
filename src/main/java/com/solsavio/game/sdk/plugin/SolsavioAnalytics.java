/*
 * Singleton that loads the analytics plugin (type 4) from the plugin factory when init is called.
 */
package com.solsavio.game.sdk.plugin;

import com.solsavio.game.sdk.GRAnalytics;
import com.solsavio.game.sdk.GRPluginFactory;

/**
 * Facade over the analytics plugin (type id 4).
 */
public class SolsavioAnalytics {

    public static final int PLUGIN_TYPE = 4;

    private GRAnalytics analyticsPlugin;
    private static SolsavioAnalytics instance;

    private SolsavioAnalytics() {
    }

    public static SolsavioAnalytics getInstance() {
        if (instance == null) {
            instance = new SolsavioAnalytics();
        }
        return instance;
    }

    public void init() {
        // Each init call replaces the field with whatever the factory returns, null included; a
        // plugin of another type fails the cast.
        analyticsPlugin = (GRAnalytics) GRPluginFactory.getInstance().initPlugin(PLUGIN_TYPE);
    }
}
