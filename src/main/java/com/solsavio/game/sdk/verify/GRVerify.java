/*
 * Builds a signed form post of the login token to the auth URL through the SDK's HTTP plugin and
 * turns the answer into a GRToken. auth blocks on the network, so it belongs off the main thread;
 * parseAuthResult keeps no state and works on any thread.
 */
package com.solsavio.game.sdk.verify;

import android.app.Activity;

import com.solsavio.game.sdk.GRSDK;
import com.solsavio.game.sdk.plugin.SolsavioHttp;
import com.solsavio.mobile.base.GrRequestCallback;
import com.solsavio.sdk.net.utilss.MD5;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Verifies a login token at GR_AUTH_URL. auth() runs on the calling (pool) thread and hands the
 * answer's text (null on failure) to the callback on the main thread.
 */
public class GRVerify {

    private static GRVerify instance;

    private GRVerify() {
    }

    public static GRVerify getInstance() {
        if (instance == null) {
            instance = new GRVerify();
        }
        return instance;
    }

    public void auth(Activity activity, String tokenJson, final String tag, final GrRequestCallback callback) {
        String body = null;
        try {
            GRSDK sdk = GRSDK.getInstance();
            String appID = String.valueOf(sdk.getAppID());
            String channelID = String.valueOf(sdk.getCurrChannel());
            // The sign is an MD5 over appID, channelID and the raw token JSON, each prefixed with
            // its name and joined without separators, then the app key; appID 5, channel 2 and
            // token {} hash "appID=5channelID=2extension={}" plus the key.
            String sign = MD5.getMD5String("appID=" + appID + "channelID=" + channelID
                    + "extension=" + tokenJson + sdk.getAppKey());
            // Only the sent extension is URL-encoded; the signed text uses the raw JSON, so the
            // two forms differ whenever the JSON holds reserved characters.
            String params = "appID=" + appID + "&channelID=" + channelID
                    + "&extension=" + URLEncoder.encode(tokenJson, "UTF-8")
                    + "&sdkVersionCode=" + sdk.getSDKVersionCode() + "&sign=" + sign;
            body = SolsavioHttp.getInstance().post().url(sdk.getAuthURL()).params(params).request();
        } catch (Exception e) {
            // Any failure, including the HTTP error left after a failed backup retry, keeps body
            // null, which the callback then receives.
            e.printStackTrace();
        }
        final String result = body;
        GRSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onGrRequestFinished(tag, result);
            }
        });
    }

    /**
     * Answer: {"ret":1,"msg":"","data":{"userID":1,"sdkUserID":"","username":"","sdkUsername":"",
     * "token":"","extension":"","verified_pop":0}}. Never null: a failure is suc=false with msg.
     */
    public static GRToken parseAuthResult(String authResult) {
        GRToken token = new GRToken();
        // Null or blank input, which is what auth passes on failure, becomes a network-error
        // token.
        if (authResult == null || authResult.trim().length() == 0) {
            token.setSuc(false);
            token.setMsg("网络错误，请稍后重试");
            return token;
        }
        try {
            JSONObject json = new JSONObject(authResult);
            // A missing ret reads as 0, so suc is false; the data fields are still copied when ret
            // is not 1.
            token.setSuc(json.optInt("ret") == 1);
            token.setMsg(json.optString("msg", null));
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                token.setUserID(data.optInt("userID"));
                token.setSdkUserID(data.optString("sdkUserID", null));
                token.setUsername(data.optString("username", null));
                token.setSdkUsername(data.optString("sdkUsername", null));
                token.setToken(data.optString("token", null));
                token.setExtension(data.optString("extension", null));
                token.setVerified_pop(data.optInt("verified_pop"));
            }
        } catch (Exception e) {
            // Only the JSONObject constructor can throw here, so a malformed answer yields a token
            // with just suc and msg set.
            token.setSuc(false);
            token.setMsg("验证结果解析失败");
        }
        return token;
    }
}
