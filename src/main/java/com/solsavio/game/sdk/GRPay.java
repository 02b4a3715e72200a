/*
 * Single-call contract: pay takes a filled GRPayParams and returns nothing.
 */
package com.solsavio.game.sdk;

/** Pay plugin (type id 2 in solsavio_plugin_config.xml). */
public interface GRPay {

    void pay(GRPayParams data);
}
