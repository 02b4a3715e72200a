/*
 * Contract for initialising crash reports and passing login, logout and device identifiers.
 */
package com.solsavio.game.sdk;

public interface GRCrash {

    void initCrashReport();

    void logout();

    void setDeviceID(String deviceID);

    void setOaid(String oaid);

    void login(String userID);
}
