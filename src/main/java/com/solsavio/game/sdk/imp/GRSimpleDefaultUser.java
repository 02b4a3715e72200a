/*
 * Fallback user plugin that accepts every GRUser call and does nothing.
 */
package com.solsavio.game.sdk.imp;

import com.solsavio.game.sdk.GRAgentReportData;
import com.solsavio.game.sdk.GRUser;
import com.solsavio.game.sdk.GRUserExtraData;

/** The user plugin used when none is configured: supports nothing and does nothing. */
public class GRSimpleDefaultUser implements GRUser {

    public GRSimpleDefaultUser() {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Returning false for every name tells callers to skip each method; the methods themselves
        // return without reporting any result, so a caller waiting on a login callback gets none.
        return false;
    }

    @Override
    public void login() {
    }

    @Override
    public void loginCustom(String customData) {
    }

    @Override
    public void switchLogin() {
    }

    @Override
    public void showAccountCenter() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void submitExtraData(GRUserExtraData extraData) {
    }

    @Override
    public void reportAgent(GRAgentReportData data) {
    }

    @Override
    public void exit() {
    }

    @Override
    public void postGiftCode(String code) {
    }
}
