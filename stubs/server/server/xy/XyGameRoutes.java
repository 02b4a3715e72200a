// Part of the XY server stand-in: the game data reports (AccountApi logingame and activeLog), recorded in
// memory and printed, and the hot-update files (<ver>/adreversion.txt, <ver>/<ver>.zip) served under /res/
// from a folder given to it (the app's zipServer setting points at <server>/res/).
package server.xy;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class XyGameRoutes {
    public static final String FILES_PREFIX = "/res/";

    /** Reports received, in order: the decrypted parameters plus "report" = logingame / activeLog. */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

    public XyGameRoutes(XyServer server, final File folder) {
        server.on("/mgsdk/sdkconfig/logingame", req -> record("logingame", req));
        server.on("/mgsdk/sdkconfig/activeLog", req -> record("activeLog", req));
        server.onPrefix(FILES_PREFIX, req -> {
            if (folder == null) {
                return XyServer.Reply.notFound();
            }
            File root = folder.getCanonicalFile();
            File file = new File(root, req.path.substring(FILES_PREFIX.length())).getCanonicalFile();
            if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
                return XyServer.Reply.notFound();
            }
            return XyServer.Reply.bytes(Files.readAllBytes(file.toPath()));
        });
    }

    private XyServer.Reply record(String name, XyServer.Request req) {
        if (req.param("uid").isEmpty() || req.param("sid").isEmpty()) {
            return XyServer.fail(0, "参数错误");
        }
        Map<String, String> report = new LinkedHashMap<>(req.params);
        report.remove("t");
        report.remove("o");
        report.put("report", name);
        reports.add(report);
        System.out.println("[xy] report " + report);
        return XyServer.ok("{}");
    }
}
