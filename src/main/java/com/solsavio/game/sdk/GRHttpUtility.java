/*
 * GRHttp under another name; adds no methods of its own.
 */
package com.solsavio.game.sdk;

public interface GRHttpUtility extends GRHttp {
}
