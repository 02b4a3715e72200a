/*
 * Contract a user plugin implements; callers can probe isSupportMethod with a method name before
 * invoking login, logout, data reporting, exit or gift-code calls.
 */
package com.solsavio.game.sdk;

/** User/login plugin; reports back through GRSDK.onResult, onLoginResult and onLogout. */
public interface GRUser {

    boolean isSupportMethod(String methodName);

    void login();

    void loginCustom(String customData);

    void switchLogin();

    void showAccountCenter();

    void logout();

    void submitExtraData(GRUserExtraData extraData);

    void reportAgent(GRAgentReportData data);

    void exit();

    void postGiftCode(String code);
}
