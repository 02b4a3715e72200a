/*
 * Singleton that loads the pay plugin from the plugin factory on init and forwards pay requests to
 * it.
 */
package com.solsavio.game.sdk.plugin;

import com.solsavio.game.sdk.GRPay;
import com.solsavio.game.sdk.GRPayParams;
import com.solsavio.game.sdk.GRPluginFactory;

/**
 * Facade over the pay plugin (type id 2). pay() does nothing when no plugin is loaded.
 */
public class SolsavioPay {

    public static final int PLUGIN_TYPE = 2;

    private GRPay payPlugin;
    private static SolsavioPay instance;

    private SolsavioPay() {
    }

    public static SolsavioPay getInstance() {
        if (instance == null) {
            instance = new SolsavioPay();
        }
        return instance;
    }

    public void init() {
        // Until init runs, or when the factory returns null, payPlugin stays null and pay drops
        // the request without notice; a plugin of another type fails the cast.
        payPlugin = (GRPay) GRPluginFactory.getInstance().initPlugin(PLUGIN_TYPE);
    }

    public void pay(GRPayParams data) {
        if (payPlugin == null) {
            return;
        }
        payPlugin.pay(data);
    }
}
