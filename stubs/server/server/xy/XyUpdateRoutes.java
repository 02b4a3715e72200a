// Part of the XY server stand-in (update.example, sdk-api.example): the forced-update check
// sdkv3/forcedupdate/hanlder answering from the data the server is started with (no update, or the URL
// of an APK it serves itself), the APK file, and the report pings of the SDK (/mgsdk/sdkconfig/
// gameonlineout, openisclick, heartbeat, getGameOnlineTimeInfo), recording what they get.
package server.xy;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class XyUpdateRoutes {
    /** One report ping as received: its name and its decrypted parameters. */
    public static class Report {
        public final String name;
        public final Map<String, String> params;

        Report(String name, Map<String, String> params) {
            this.name = name;
            this.params = params;
        }
    }

    /** Every report ping received, in order. */
    public final List<Report> reports = new CopyOnWriteArrayList<>();
    private volatile String apkName;
    private volatile byte[] apk;
    private volatile int apkVersionCode;

    public XyUpdateRoutes(XyServer server) {
        server.on("/sdkv3/forcedupdate/hanlder", req -> {
            int requested;
            try {
                requested = Integer.parseInt(req.param("request_version"));
            } catch (NumberFormatException e) {
                return XyServer.fail(0, "request_version 错误");
            }
            String url = apk != null && requested < apkVersionCode ? "https://update.example/xyapk/" + apkName : "";
            return XyServer.okPlain(new JSONObject().put("url", url));
        });
        server.onPrefix("/xyapk/", req -> apk != null && req.path.equals("/xyapk/" + apkName)
                ? XyServer.Reply.bytes(apk) : XyServer.Reply.notFound());
        for (String name : new String[]{"gameonlineout", "openisclick", "heartbeat"}) {
            server.on("/mgsdk/sdkconfig/" + name, req -> {
                reports.add(new Report(name, req.params));
                return XyServer.okPlain(null);
            });
        }
        server.on("/mgsdk/sdkconfig/getGameOnlineTimeInfo", req -> {
            reports.add(new Report("getGameOnlineTimeInfo", req.params));
            int minutes = 0;
            for (Report r : reports) {
                if (r.name.equals("openisclick") && r.params.get("type").equals("2")
                        && r.params.get("uid").equals(req.param("uid")) && r.params.get("state").equals("0")) {
                    minutes++;
                }
            }
            return XyServer.okPlain(new JSONObject().put("uid", req.param("uid")).put("online_minutes", minutes));
        });
    }

    /** Offer an update: apps whose version code is below versionCode get the URL of this APK. */
    public void serveApk(String name, byte[] bytes, int versionCode) {
        apkName = name;
        apk = bytes;
        apkVersionCode = versionCode;
    }

    /** No update for anyone. */
    public void noUpdate() {
        apk = null;
    }

    /** The reports received under one name. */
    public List<Report> reports(String name) {
        List<Report> list = new ArrayList<>();
        for (Report r : reports) {
            if (r.name.equals(name)) {
                list.add(r);
            }
        }
        return list;
    }
}
