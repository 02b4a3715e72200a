/*
 * Contract giving a device ID string plus init and support checks.
 */
package com.solsavio.game.sdk;

public interface GRMSAID {

    boolean isSupportMethod(String methodName);

    String getDeviceID();

    boolean isInited();

    boolean isSupported();
}
