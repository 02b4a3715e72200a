/*
 * Read-only lookup of config params over a private copy of the given map; getString returns null
 * for an absent key.
 */
package com.solsavio.game.sdk;

import java.util.HashMap;
import java.util.Map;

/** The params of solsavio_plugin_config.xml. */
public class GRSDKParams {

    private final Map<String, String> configs;

    public GRSDKParams(Map<String, String> configs) {
        this.configs = new HashMap<>(configs);
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    /**
     * Trims first, so " 30 " gives 30; an absent key or a non-number throws, so check contains
     * first.
     */
    public int getInt(String key) {
        return Integer.parseInt(configs.get(key).trim());
    }

    public String getString(String key) {
        return configs.get(key);
    }
}
