/*
 * An empty class with no fields or methods.
 */
package com.solsavio.game.sdk;

public class GRInitResult {
}
