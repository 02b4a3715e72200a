/*
 * Contract with start, stop and support checks, plus publish calls for message, pay-finish, login
 * and register events that carry ids and names.
 */
package com.solsavio.game.sdk;

public interface GRIM {

    boolean isSupportMethod(String methodName);

    void start();

    void stop();

    void publishMessage(String appid, String orderid, int reason);

    void publishPayFinish(String appid, String nickname, int exitcode);

    void publishLogin(String appid, String nickname, int userID);

    void publishRegister(String account, String nickname, String registerType, int userID);

    boolean isSupported();
}
