// Stand-in for the XY SDK's sign-in/config server (sdk-api.example, update.example): a plain loopback HTTP
// server. Routes are registered by path (on/onPrefix) from separate route classes (XyStartupRoutes, ...);
// requests and answers use the t/o AES protocol through the app's own StringUtils (same code both sides).
package server.xy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xy.common.xysdk.util.StringUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XyServer {

    /** Answers one request. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** A request: its path, its plain query, and the t/o parameters decrypted with StringUtils. */
    public static class Request {
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> params;
        public final HttpExchange exchange;

        Request(HttpExchange exchange) {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            this.query = parse(exchange.getRequestURI().getRawQuery(), true);
            Map<String, String> all = new LinkedHashMap<>(query);
            if (query.containsKey("t") && query.containsKey("o")) {
                all.putAll(parse(StringUtils.AESdecrypt(query.get("o"), query.get("t")), false));
            }
            this.params = all;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** An answer. */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(byte[] body) {
            return new Reply(200, "application/octet-stream", body);
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The in-memory account store the routes share. */
    public final XyAccounts accounts = new XyAccounts();
    /** Every request path served, in order (for tests and the launcher's log). */
    public final java.util.List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Handler> prefixRoutes = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public XyServer on(String path, Handler handler) {
        routes.put(path, handler);
        return this;
    }

    public XyServer onPrefix(String prefix, Handler handler) {
        prefixRoutes.put(prefix, handler);
        return this;
    }

    public XyServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "xy-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        server.start();
        return this;
    }

    /** Base URL, e.g. http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Value for the "soul.hosts" system property mapping the given hosts to this server. */
    public String hostMap(String... hosts) {
        StringBuilder sb = new StringBuilder();
        for (String host : hosts) {
            sb.append(sb.length() == 0 ? "" : ",").append(host).append('=').append(url());
        }
        return sb.toString();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            log.add(request.path);
            Handler handler = routes.get(request.path);
            if (handler == null) {
                String best = null;
                for (String prefix : prefixRoutes.keySet()) {
                    if (request.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                        best = prefix;
                    }
                }
                handler = best == null ? null : prefixRoutes.get(best);
            }
            reply = handler == null ? Reply.notFound() : handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    // ---- t/o protocol helpers ----

    /** {"o": AES(json), "t": key}, made with StringUtils.AESencryption. */
    public static JSONObject encrypt(String json) {
        Map<String, String> q = parse(StringUtils.AESencryption(json, "").substring(1), true);
        JSONObject obj = new JSONObject();
        try {
            obj.put("o", q.get("o"));
            obj.put("t", q.get("t"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return obj;
    }

    /** Success answer {"code":200,"msg":"success","result":{"o","t"}} carrying the encrypted json. */
    public static Reply ok(String json) {
        return result(200, "success", encrypt(json));
    }

    /** Success answer with a plain (not encrypted) result object. */
    public static Reply okPlain(Object result) {
        return result(200, "success", result);
    }

    /** Failure answer {"code":code,"msg":msg}. */
    public static Reply fail(int code, String msg) {
        return result(code, msg, null);
    }

    private static Reply result(int code, String msg, Object result) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("code", code);
            obj.put("msg", msg);
            if (result != null) {
                obj.put("result", result);
            }
            return Reply.json(obj.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parse(String query, boolean urlDecode) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null) {
            return map;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (urlDecode) {
                key = URLDecoder.decode(key, StandardCharsets.UTF_8);
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            }
            map.put(key, value);
        }
        return map;
    }
}
