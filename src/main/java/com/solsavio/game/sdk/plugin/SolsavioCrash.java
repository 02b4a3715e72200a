/*
 * Holds a crash-reporting plugin behind one lazily created instance and forwards report setup,
 * device and oaid identifiers, and login and logout to it. init loads plugin 13 through the
 * factory path that needs no activity; until it has run, or if the factory returned null, every
 * call is a no-op.
 */
package com.solsavio.game.sdk.plugin;

import com.solsavio.game.sdk.GRCrash;
import com.solsavio.game.sdk.GRPluginFactory;

public class SolsavioCrash {
    private GRCrash crashPlugin;
    private static SolsavioCrash instance;

    private SolsavioCrash() {
    }

    public void init() {
        crashPlugin = (GRCrash) GRPluginFactory.getInstance().initPluginWithoutActivity(13);
    }

    public static SolsavioCrash getInstance() {
        if (instance == null) {
            instance = new SolsavioCrash();
        }
        return instance;
    }

    /**
     * 初始化BUG收集插件
     */
    public void initCrashReport() {
        // Only forwards, so init must have run earlier or crash reporting is never started here.
        if (crashPlugin ==null) {
            return;
        }
        crashPlugin.initCrashReport();
    }
    public void logout() {
        if (crashPlugin ==null) {
            return;
        }
        crashPlugin.logout();
    }
    public void setDeviceID(String deviceID) {
        if (crashPlugin ==null) {
            return;
        }
        crashPlugin.setDeviceID(deviceID);
    }
    public void setOaid(String oaid) {
        if (crashPlugin ==null) {
            return;
        }
        crashPlugin.setOaid(oaid);
    }
    public void login(String usernick) {
        if (crashPlugin ==null) {
            return;
        }
        crashPlugin.login(usernick);
    }
}
