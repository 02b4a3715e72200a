/*
 * Holds the SDK's process-wide state in public static fields with no initial values: app id, key,
 * channel, a Context, orientation and the current login session.
 */
package com.solsavio.mobile.status;

import android.content.Context;

import com.solsavio.sdk.net.model.LoginReturn;

/** The game's identity and the current session. */
public class GrBaseInfo {

    public static String gAppId;
    public static String gAppKey;
    public static String gChannelId;
    public static Context gContext;
    public static boolean gIsRestartWhenSwitchAccount;
    public static int screenOrientation;
    public static LoginReturn gSessionObj;
}
