/*
 * Fronts the user-account plugin for login, account switching, the account center, logout, exit,
 * extra-data and agent reports, and gift codes, through a lazily created singleton. Unlike the
 * neighbouring wrappers, init never leaves the field null: if the factory returns nothing for
 * plugin 1 it falls back to GRSimpleDefaultUser. Only a plugin from the factory triggers the
 * success callback to GRSDK. After init, the null checks in each method matter only for calls made
 * before init.
 */
package com.solsavio.game.sdk.plugin;

import com.solsavio.game.sdk.GRAgentReportData;
import com.solsavio.game.sdk.GRPluginFactory;
import com.solsavio.game.sdk.GRSDK;
import com.solsavio.game.sdk.GRUser;
import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.game.sdk.imp.GRSimpleDefaultUser;

public class SolsavioUser {

    private GRUser userPlugin;
    private static SolsavioUser instance;

    private SolsavioUser() {
    }

    public void init() {
        // Uses the activity-aware initPlugin path, not initPluginWithoutActivity.
        userPlugin = (GRUser) GRPluginFactory.getInstance().initPlugin(1);
        if (userPlugin == null) {
            // The fallback keeps the field non-null, so later calls reach GRSimpleDefaultUser
            // instead of being skipped; GRSDK gets no result in this case.
            userPlugin = new GRSimpleDefaultUser();
        } else {
            // Result 33 is reported only when the factory supplied a plugin.
            GRSDK.getInstance().onResult(33, "init userPlugin success");
        }
    }

    public static SolsavioUser getInstance() {
        if (instance == null) {
            instance = new SolsavioUser();
        }
        return instance;
    }

    public boolean isSupport(String methodName) {
        if (userPlugin == null) {
            return false;
        }
        return userPlugin.isSupportMethod(methodName);
    }

    public void login() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.login();
    }

    /**
     * This overload routes the credential to loginCustom rather than to the plugin's plain login.
     */
    public void login(String credential) {
        if (userPlugin == null) {
            return;
        }
        userPlugin.loginCustom(credential);
    }

    public void switchLogin() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.switchLogin();
    }

    public void showAccountCenter() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.showAccountCenter();
    }

    public void logout() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.logout();
    }

    /**
     * 提交用户游戏信息
     */
    public void submitExtraData(GRUserExtraData grUserExtraData) {
        if (userPlugin == null) {
            return;
        }
        userPlugin.submitExtraData(grUserExtraData);
    }

    public void reportAgent(GRAgentReportData data) {
        if (userPlugin == null) {
            return;
        }
        userPlugin.reportAgent(data);
    }

    /**
     * 退出游戏
     */
    public void exit() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.exit();
    }

    public void postGiftCode(String giftcode) {
        if (userPlugin == null) {
            return;
        }
        userPlugin.postGiftCode(giftcode);
    }

}
