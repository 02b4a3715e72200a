/*
 * Two modes, no and md5, with the constants named in lower case as written.
 */
package com.solsavio.sdk.net.model;

public enum EncryptType {
    no, md5
}
