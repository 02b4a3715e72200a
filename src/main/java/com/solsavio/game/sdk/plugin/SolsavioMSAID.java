/*
 * Wraps a device-identifier plugin, loaded as plugin 8 through the factory's activity-free path,
 * behind a lazily created singleton. Before init, or when loading returns null, getDeviceID
 * returns null and all three checks return false.
 */
package com.solsavio.game.sdk.plugin;

import com.solsavio.game.sdk.GRMSAID;
import com.solsavio.game.sdk.GRPluginFactory;

public class SolsavioMSAID {
    private GRMSAID MSAIDPlugin;
    private static SolsavioMSAID instance;

    private SolsavioMSAID() {
    }

    public void init() {
        MSAIDPlugin = (GRMSAID) GRPluginFactory.getInstance().initPluginWithoutActivity(8);
    }

    public static SolsavioMSAID getInstance() {
        if (instance == null) {
            instance = new SolsavioMSAID();
        }
        return instance;
    }

    public boolean isSupport(String methodName) {
        if (MSAIDPlugin ==null) {
            return false;
        }
        return MSAIDPlugin.isSupportMethod(methodName);
    }

    /**
     * Returns null when no plugin is loaded, so callers must null-check the identifier before
     * using it.
     */
    public String getDeviceID() {
        if (MSAIDPlugin ==null) {
            return null;
        }
        return MSAIDPlugin.getDeviceID();
    }

    public boolean isInited() {
        if (MSAIDPlugin ==null) {
            return false;
        }
        return MSAIDPlugin.isInited();
    }

    public boolean isSupported() {
        if (MSAIDPlugin ==null) {
            return false;
        }
        return MSAIDPlugin.isSupported();
    }
}
