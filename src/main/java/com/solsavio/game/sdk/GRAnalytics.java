package com.solsavio.game.sdk;

/** Analytics plugin (type id 4 in solsavio_plugin_config.xml). */
public interface GRAnalytics {
}
