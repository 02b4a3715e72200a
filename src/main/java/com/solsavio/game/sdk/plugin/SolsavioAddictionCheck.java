/*
 * Wraps an anti-addiction plugin from the shared plugin factory behind one lazily created
 * instance, so callers can invoke it whether or not the plugin loaded. init must run first: it
 * asks the factory for plugin 9 through the activity-aware initPlugin path and stores the result.
 * Each public call forwards to the plugin, and while the field is null it does nothing or returns
 * false.
 */
package com.solsavio.game.sdk.plugin;

import android.app.Activity;

import com.solsavio.game.sdk.GRAddictionCheck;
import com.solsavio.game.sdk.GRPluginFactory;

public class SolsavioAddictionCheck {
    /**
     * Null until init runs, and stays null if the factory returns null; every method checks it
     * before forwarding.
     */
    private GRAddictionCheck addictionCheckPlugin;
    private static SolsavioAddictionCheck instance;

    private SolsavioAddictionCheck() {
    }

    public void init() {
        addictionCheckPlugin = (GRAddictionCheck) GRPluginFactory.getInstance().initPlugin(9);
    }

    /**
     * Created on the first call without any locking; later calls return the same object.
     */
    public static SolsavioAddictionCheck getInstance() {
        if (instance == null) {
            instance = new SolsavioAddictionCheck();
        }
        return instance;
    }

    /**
     * 防沉迷检测启动
     * @return 插件未初始化时返回false，否则返回插件的结果
     */
    public boolean start(Activity activity, int type) {
        // Without a plugin start returns false, so callers cannot tell a missing plugin from a
        // plugin that itself returned false.
        if (addictionCheckPlugin == null) {
            return false;
        }
        return addictionCheckPlugin.start(activity,type);
    }

    /**
     * 暂停防沉迷检测计时
     */
    public void pause() {
        if (addictionCheckPlugin == null) {
            return;
        }
        addictionCheckPlugin.pause();
    }

    /**
     * 防沉迷警告提示
     */
    public void ageWarnTipsShow(Activity activity) {
        if (addictionCheckPlugin == null) {
            return;
        }
        addictionCheckPlugin.ageWarnTipsShow(activity);
    }

    /**
     * 防沉迷警告提示隐藏
     */
    public void ageWarnTipsDismiss(Activity activity) {
        if (addictionCheckPlugin == null) {
            return;
        }
        addictionCheckPlugin.ageWarnTipsDismiss(activity);
    }

    /**
     * 防沉迷提示显示
     */
    public void addictionShow(Activity activity, int type) {
        if (addictionCheckPlugin == null) {
            return;
        }
        addictionCheckPlugin.addictionShow(activity,type);
    }
}
