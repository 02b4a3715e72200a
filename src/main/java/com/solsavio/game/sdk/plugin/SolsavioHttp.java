/*
 * Selects one of two HTTP client plugins by type and exposes its fluent request builder through a
 * double-checked singleton. init(type) loads the plugin by class name: HTTP_UTILITY_TYPE picks the
 * GRHttpUtilitySDK implementation and OKHTTP_TYPE the OkHttp one. Any other value leaves the
 * previous plugin in place. Builder methods such as url, params and timeout forward to the plugin
 * and return its GRHttp, so chained calls continue on the plugin's object, not on this class. With
 * no plugin each of them returns null and isSupport returns false.
 */
package com.solsavio.game.sdk.plugin;

import com.solsavio.game.sdk.GRHttp;
import com.solsavio.game.sdk.GRHttpUtility;
import com.solsavio.game.sdk.GROKHttp;
import com.solsavio.game.sdk.GRPluginFactory;
import com.solsavio.mobile.base.GrRequestCallback;

import java.lang.reflect.Type;

public class SolsavioHttp {
    public static final int HTTP_UTILITY_TYPE = 0;
    public static final int OKHTTP_TYPE = 1;

    public static final String HTTP_UTILITY_PLUGIN_NAME = "com.solsavio.game.sdk.imp.GRHttpUtilitySDK";
    public static final String HTTP_OKHTTP_PLUGIN_NAME = "com.gr.sdk.OKHttpSDK";

    /**
     * Set only by init; a later init with a known type replaces it, and an unknown type keeps
     * whatever was loaded before.
     */
    private GRHttp httpPlugin;
    private volatile static SolsavioHttp instance;

    private SolsavioHttp() {}

    public void init(int type) {
        switch (type) {
            case HTTP_UTILITY_TYPE:
                httpPlugin = (GRHttpUtility) GRPluginFactory.getInstance().initPluginWithoutActivity(HTTP_UTILITY_PLUGIN_NAME);
                break;
            case OKHTTP_TYPE:
                httpPlugin = (GROKHttp) GRPluginFactory.getInstance().initPluginWithoutActivity(HTTP_OKHTTP_PLUGIN_NAME);
                break;
            // An unknown type loads nothing, but if an earlier init set a plugin, that plugin's
            // init is called again below.
            default:
                break;
        }
        // When the factory returns null, the plugin's own init is skipped and every later call
        // returns null or false.
        if (httpPlugin ==null) {
            return;
        }
        httpPlugin.init();
    }

    /**
     * Double-checked locking: the volatile field makes a fully constructed instance visible to
     * other threads, and the lock is taken only while the field is still null.
     */
    public static SolsavioHttp getInstance() {
        if (instance == null) {
            synchronized (SolsavioHttp.class) {
                if (instance == null) {
                    instance = new SolsavioHttp();
                }
            }
        }
        return instance;
    }

    public boolean isSupport(String methodName) {
        if (httpPlugin ==null) {
            return false;
        }
        return httpPlugin.isSupportMethod(methodName);
    }

    public GRHttp get() {
        if (httpPlugin ==null) {
            return null;
        }
        return httpPlugin.get();
    }

    public GRHttp post() {
        if (httpPlugin ==null) {
            return null;
        }
        return httpPlugin.post();
    }

    /**
     * Returns null instead of throwing when no plugin is loaded, so any exception comes from the
     * plugin's request.
     */
    public GRHttp request(String tag, GrRequestCallback callback) throws Exception {
        if (httpPlugin ==null) {
            return null;
        }
        return httpPlugin.request(tag, callback);
    }

    public Object request() throws Exception {
        if (httpPlugin ==null) {
            return null;
        }
        return httpPlugin.request();
    }

    public GRHttp url(String url) {
        if (httpPlugin ==null) {
            return null;
        }
        return httpPlugin.url(url);
    }

    public GRHttp backup(boolean backup) {
        if (httpPlugin ==null) {
            return null;
        }
        return httpPlugin.backup(backup);
    }

    public GRHttp discover(Type requestType) {
        if (httpPlugin ==null) {
            return null;
        }
        return httpPlugin.discover(requestType);
    }

    public GRHttp encode(String charset) {
        if (httpPlugin ==null) {
            return null;
        }
        return httpPlugin.encode(charset);
    }

    public GRHttp params(String params) {
        if (httpPlugin ==null) {
            return null;
        }
        return httpPlugin.params(params);
    }

    public GRHttp timeout(int timeout) {
        if (httpPlugin ==null) {
            return null;
        }
        return httpPlugin.timeout(timeout);
    }

    public GRHttp userAgent(String agent) {
        if (httpPlugin ==null) {
            return null;
        }
        return httpPlugin.userAgent(agent);
    }

    public interface SolsavioHttpConnectListener {
        void connect(boolean connected, String result);
    }
}
