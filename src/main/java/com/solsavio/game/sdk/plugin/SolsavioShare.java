/*
 * Singleton that loads the share plugin (type 3) from the plugin factory when init is called.
 */
package com.solsavio.game.sdk.plugin;

import com.solsavio.game.sdk.GRShare;
import com.solsavio.game.sdk.GRPluginFactory;

/**
 * Facade over the share plugin (type id 3).
 */
public class SolsavioShare {

    public static final int PLUGIN_TYPE = 3;

    private GRShare sharePlugin;
    private static SolsavioShare instance;

    private SolsavioShare() {
    }

    public static SolsavioShare getInstance() {
        if (instance == null) {
            instance = new SolsavioShare();
        }
        return instance;
    }

    public void init() {
        // Each init call replaces the field with whatever the factory returns, null included;
        // another type fails the cast.
        sharePlugin = (GRShare) GRPluginFactory.getInstance().initPlugin(PLUGIN_TYPE);
    }
}
