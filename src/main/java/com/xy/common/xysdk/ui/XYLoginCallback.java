/*
 * Events the game receives from the login flow; `XYLoginCenter` calls the success, error, cancel
 * and logout methods.
 */
package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.data.XYUserInfo;

public interface XYLoginCallback {
    void indexWeb();

    void refresh();

    void onLoginSuccess(XYUserInfo userInfo);

    void onLoginError(String msg);

    void onLoginCancel();

    void onLogout();
}
