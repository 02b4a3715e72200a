/*
 * Singleton that loads the download plugin (type 6) from the plugin factory when init is called.
 */
package com.solsavio.game.sdk.plugin;

import com.solsavio.game.sdk.GRDownload;
import com.solsavio.game.sdk.GRPluginFactory;

/**
 * Facade over the download plugin (type id 6).
 */
public class SolsavioDownload {

    public static final int PLUGIN_TYPE = 6;

    private GRDownload downloadPlugin;
    private static SolsavioDownload instance;

    private SolsavioDownload() {
    }

    public static SolsavioDownload getInstance() {
        if (instance == null) {
            instance = new SolsavioDownload();
        }
        return instance;
    }

    public void init() {
        // Each init call replaces the field with whatever the factory returns, null included; a
        // plugin of another type fails the cast.
        downloadPlugin = (GRDownload) GRPluginFactory.getInstance().initPlugin(PLUGIN_TYPE);
    }
}
