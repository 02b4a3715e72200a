/*
 * Read-only lookup of domain strings by key, built once from a map; the constructor copies the
 * map, so later edits to the caller's map do not show here, and getString gives null for an absent
 * key.
 */
package com.solsavio.game.sdk;

import java.util.HashMap;
import java.util.Map;

/** The domains of solsavio_plugin_config.xml (no trailing slash). */
public class GRSDKDomain {

    private final Map<String, String> domains;

    public GRSDKDomain(Map<String, String> domains) {
        this.domains = new HashMap<>(domains);
    }

    public boolean contains(String key) {
        return domains.containsKey(key);
    }

    public String getString(String key) {
        return domains.get(key);
    }
}
