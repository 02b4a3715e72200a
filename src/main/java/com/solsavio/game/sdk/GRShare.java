package com.solsavio.game.sdk;

/** Share plugin (type id 3 in solsavio_plugin_config.xml). */
public interface GRShare {
}
