/*
 * Singleton the account UI calls instead of reaching GrConnectSDK, GrControlCenter, manifest
 * meta-data and shared preferences directly; the instance itself keeps only the checkVerified
 * flag.
 */
package com.solsavio.mobile;

import android.app.Activity;
import android.content.Context;

import com.solsavio.game.sdk.connect.GrConnectSDK;
import com.solsavio.game.sdk.utils.GRHttpUtils;
import com.solsavio.mobile.log.Log;
import com.solsavio.mobile.utils.ImageUtils;

/** The account UI's facade: forwards to GrConnectSDK and GrControlCenter. */
public class GrAPI {

    public static final String SDK_VERSION = "1.0";
    public static int GETORDER_STATU = 0;

    private static GrAPI instance;
    /**
     * Held only in memory on the singleton and false until set, so it resets when the process
     * restarts.
     */
    private boolean checkVerified;

    private GrAPI() {
    }

    public static GrAPI getInstance() {
        if (instance == null) {
            instance = new GrAPI();
        }
        return instance;
    }

    public void grUploadSDKBehavior(Activity activity, int id) {
        GrConnectSDK.getInstance().uploadSDKBehavior(activity, id, null);
    }

    public void grExit(Activity activity) {
        GrConnectSDK.getInstance().sdkExit(activity);
    }

    public String grGetAccount(Context context) {
        // Account and user id come straight from GrControlCenter on every call; nothing is cached
        // here.
        return GrControlCenter.getInstance().getAccount(context);
    }

    public String grGetUid() {
        return GrControlCenter.getInstance().getUserID();
    }

    public boolean grIsLogined(Activity activity) {
        return GrControlCenter.getInstance().isLogin(activity);
    }

    public void grLogout(Activity activity, SolsaVioCallBackListener.OnCallbackListener listener) {
        GrControlCenter.getInstance().logout(activity, listener);
    }

    /** Keeps the platform type (the channel id; 0 or missing means 67) for the login-type query. */
    public void grSavePlatformType(Activity activity) {
        int channel = GRHttpUtils.getIntFromMateData(activity, "SOLSAVIO_CHANNELID");
        // An unparsable value also reads as 0 and is stored as 67; any other channel, say 12, is
        // stored unchanged.
        ImageUtils.setSharePreferences(activity, "solsavio_login_platformType", channel == 0 ? 67 : channel);
    }

    public void grPrintVersion() {
        Log.i("solsavio", "solsavio sdk version : " + SDK_VERSION);
    }

    public void grSetCheckVerified(boolean checkVerified) {
        this.checkVerified = checkVerified;
    }

    public boolean getCheckVerified() {
        return checkVerified;
    }

    public void grSetGamePlayerInfo(Activity activity, String roleId, String roleName, String serverName) {
        // Each call overwrites all three preference keys; earlier role data is not kept.
        ImageUtils.setSharePreferences(activity, "game_role", roleName);
        ImageUtils.setSharePreferences(activity, "game_role_id", roleId);
        ImageUtils.setSharePreferences(activity, "game_server_name", serverName);
    }

    public String grSolsavioGameID(Activity activity) {
        // Missing or unparsable game id meta-data gives the string "0", never an empty string.
        return String.valueOf(GRHttpUtils.getIntFromMateData(activity, "SOLSAVIO_GAME_ID"));
    }
}
