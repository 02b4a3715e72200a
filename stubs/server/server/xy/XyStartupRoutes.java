// Part of the XY server stand-in: the startup endpoints (sdkConfig, getQudaoPackageId, sdkSettings,
// getVerifyCodeImages, account/getRegAccount), answering from the data the server is started with.
package server.xy;

import org.json.JSONObject;

public class XyStartupRoutes {
    /** XY2Config JSON (baiduappid, gdtappid, ...). */
    public volatile String config = "{}";
    /** XY2Settings JSON (XYTheme, autologin, agreementSet, agreementVersion, trigger, public_show, notice_show, game_age_notice). */
    public volatile String settings = "{\"XYTheme\":\"default\",\"autologin\":\"0\",\"agreementSet\":\"0\",\"public_show\":\"0\",\"notice_show\":\"0\",\"game_age_notice\":\"0\"}";
    /** XY2Pics JSON. */
    public volatile String verifyImages = "{}";
    /** GDT package id answered by getQudaoPackageId. */
    public volatile String qudaoPackageId = "";

    public XyStartupRoutes(XyServer server) {
        server.on("/sdkv3/sdkinit/sdkConfig", req -> XyServer.ok(config));
        server.on("/sdkv3/sdkinit/getQudaoPackageId", req -> XyServer.ok(new JSONObject().put("package_id", qudaoPackageId).toString()));
        server.on("/sdkv3/sdkinit/sdkSettings", req -> XyServer.ok(settings));
        server.on("/sdkv3/sdkinit/getVerifyCodeImages", req -> XyServer.ok(verifyImages));
        server.on("/sdkv3/account/getRegAccount", req -> {
            if (!"1".equals(req.param("isonekeyusername"))) {
                return XyServer.fail(0, "参数错误");
            }
            XyAccounts.Account account = server.accounts.oneKey(deviceKey(req));
            return XyServer.ok(new JSONObject()
                    .put("onekeyusername", account.username)
                    .put("onekeypassword", account.password).toString());
        });
    }

    /** A device is told apart by its oaid, app and model, as the app sends them. */
    public static String deviceKey(XyServer.Request req) {
        return req.param("oaid") + "|" + req.param("appid") + "|" + req.param("aid") + "|" + req.param("model");
    }
}
