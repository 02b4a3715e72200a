package com.solsavio.game.sdk;

/** Download plugin (type id 6 in solsavio_plugin_config.xml). */
public interface GRDownload {
}
