/*
 * Stand-in for the Solsavio servers that the Solsavio game SDK (com.solsavio.*) calls: the sign-in
 * service (/user/sdk_passport.php, /user/state.php, the token verify at GR_AUTH_URL), the billing
 * service (/pay/sdk/getOrderID.php, /pay/sdk/index.php, /api/get_order_state.php and a plain H5 pay
 * page), the support, statistics and update endpoints (/api/kf.php, /tongji.php, /getUserInfo.php,
 * /event.php, /user/version_update.php) and a file download path for the APK and images.
 * A plain stand-in on loopback HTTP (com.sun.net.httpserver, port 0): accounts, sessions, phone
 * codes, device login history and orders live in memory. There is no canned user: accounts come
 * from reg/fastreg or from the Data the server is started with. Billing answers UNPAID; only
 * markPaid(orderId), called by a test or the launcher, marks an order paid. The `sign` params are
 * not checked; every other param the client sends is parsed and recorded.
 */
package server.solsavio;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

public class SolsavioServer {

    /** What the server is started with. Fields are read at each request, so a test may change them. */
    public static class Data {
        /** Raw answer of state.php do=login: "1" own platform, other text third platform, "-1" not ready. */
        public volatile String loginPlatform = "1";
        /** state.php do=pay: when not null this raw text is answered instead of the JSON (e.g. "-1"). */
        public volatile String payFlagRaw = null;
        /** state.php do=pay JSON fields. */
        public volatile String payResult = "1";
        public volatile int ratio = 100;
        public volatile int isalipay = 1;
        public volatile int alipayWay = 0;
        public volatile int hideAlipay = 0;
        public volatile int hideWx = 0;
        public volatile int hideUnionPay = 0;
        /** getOrderID.php: money above this (or 0 and below) is refused with ret 0, popup 0. */
        public volatile double orderMaxMoney = 50000;
        /** discount sent with each order; paid_amount = money * discount. */
        public volatile String discount = "1";
        /** When true, an account that is not verified gets verified_pop 1 at verify and popup 1 at order. */
        public volatile boolean realNameRequired = false;
        /** check_verified of accounts created by reg/fastreg/third-party bind. */
        public volatile boolean newAccountsVerified = true;
        /** getRegisterProtocolState / getGameBindPhoneGiftRule data.state. */
        public volatile int registerProtocolState = 1;
        public volatile int bindPhoneGiftRule = 0;
        /** Pop-up notice (do=news): shown when noticeImage is not null; served at /files/notice.png. */
        public volatile byte[] noticeImage = null;
        public volatile String noticeTitle = "公告";
        public volatile String noticeLink = "";
        /** Messages (do=notice), gifts (do=gamecode), games (do=gamelist). */
        public final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
        public final List<Gift> gifts = Collections.synchronizedList(new ArrayList<Gift>());
        public final List<Game> games = Collections.synchronizedList(new ArrayList<Game>());
        /** Accounts the server starts with. */
        public final List<Account> accounts = new ArrayList<Account>();
        /** version_update.php: newest app version (null = none), the APK it serves at /files/<apkName>. */
        public volatile String newestVersion = null;
        public volatile String apkName = "solsavio_game.apk";
        public volatile byte[] apkBytes = "solsavio stand-in apk".getBytes(StandardCharsets.UTF_8);
        /** When set, version_update.php names this URL instead of the served APK. */
        public volatile String apkUrl = null;
        public volatile String updateContent = "修复已知问题";
        public volatile int forceUpdate = 0;
        /** kf.php. */
        public volatile String kfPhone = "400-000-0000";
        public volatile String kfContactUrl = null;
        public volatile String kfQqUrl = "";
        public volatile int kfState = 1;
        /** gameInfo (CoinInfo). */
        public volatile int coinRate = 10;
        public volatile String coinName = "元宝";
        /** bbsUrl; null = the plain page this server serves at /page/bbs. */
        public volatile String bbsUrl = null;
        /** Path of the token verify (GR_AUTH_URL = url() + authPath). */
        public volatile String authPath = "/auth";
        /** Extra files served at /files/<name>. */
        public final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());

        public Data account(String uname, String pwd) {
            return account(uname, pwd, null);
        }

        public Data account(String uname, String pwd, String phone) {
            Account a = new Account(uname, pwd);
            a.phone = phone;
            accounts.add(a);
            return this;
        }

        public Data message(String title, String content) {
            messages.add(new Message(messages.size() + 1, title, content));
            return this;
        }

        public Data gift(String name, int num, String eDate, boolean needsBoundPhone) {
            Gift g = new Gift(gifts.size() + 1, name, num, eDate);
            g.isBp = needsBoundPhone ? 1 : 0;
            gifts.add(g);
            return this;
        }

        public Data game(String gameId, String name, String intro, String fileName, byte[] apk) {
            Game g = new Game(gameId, name, intro, fileName);
            files.put(fileName, apk);
            games.add(g);
            return this;
        }
    }

    public static class Account {
        public final String uname;
        public volatile String pwd;
        public final String uid;
        public volatile String phone;
        public volatile boolean verified = true;
        private static int nextUid = 10001;

        public Account(String uname, String pwd) {
            this.uname = uname;
            this.pwd = pwd;
            synchronized (Account.class) {
                this.uid = String.valueOf(nextUid++);
            }
        }
    }

    public static class Message {
        public final int id;
        public final String title, content, time;
        final Set<String> readBy = new HashSet<String>();

        public Message(int id, String title, String content) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
    }

    public static class Gift {
        public final int id;
        public final String name, eDate;
        public volatile int num;
        public volatile int isBp;
        public volatile String content = "";
        public volatile String img = "";
        public volatile String gameId = "";
        /** uname -> code given to that user. */
        final Map<String, String> given = new HashMap<String, String>();

        public Gift(int id, String name, int num, String eDate) {
            this.id = id;
            this.name = name;
            this.num = num;
            this.eDate = eDate;
        }
    }

    public static class Game {
        public final String gameId, name, intro, fileName;
        public volatile String img = "";

        public Game(String gameId, String name, String intro, String fileName) {
            this.gameId = gameId;
            this.name = name;
            this.intro = intro;
            this.fileName = fileName;
        }
    }

    public static class Order {
        public final String orderId, uname, appId, channelId, money, paidAmount, discount, ext, extension;
        public volatile boolean paid;
        public volatile String payWay;

        Order(String orderId, String uname, String appId, String channelId, String money, String paidAmount,
              String discount, String ext, String extension) {
            this.orderId = orderId;
            this.uname = uname;
            this.appId = appId;
            this.channelId = channelId;
            this.money = money;
            this.paidAmount = paidAmount;
            this.discount = discount;
            this.ext = ext;
            this.extension = extension;
        }
    }

    /** One received request: method, path, the `do` action (or null) and every param (query + body). */
    public static class Request {
        public final String method, path, doAction, body;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params, String body) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
            this.doAction = params.get("do");
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        @Override
        public String toString() {
            return method + " " + path + (doAction == null ? "" : " do=" + doAction) + " " + params;
        }
    }

    /** A reset ticket from getpwd_mobile_code (answered as `sessionid`). */
    private static class ResetTicket {
        String uname, phone, code;
        boolean checked;
    }

    private static final String PASSPORT = "/user/sdk_passport.php";

    private final Data data;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, LinkedList<String>> history = new HashMap<String, LinkedList<String>>();
    private final Map<String, String[]> pendingBind = new HashMap<String, String[]>();
    private final Map<String, ResetTicket> resetTickets = new HashMap<String, ResetTicket>();
    private final Map<String, String> phoneCodes = new LinkedHashMap<String, String>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    /** getprivkey hands out the private key (PKCS#8) the client encrypts its UDID with; the public one decrypts it. */
    private final KeyPair udidKeys;
    private String lastPhoneCode;
    private int orderSeq;
    private HttpServer server;
    private ExecutorService executor;

    public SolsavioServer() {
        this(new Data());
    }

    public SolsavioServer(Data data) {
        this.data = data;
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(1024, random);
            udidKeys = kpg.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (Account a : data.accounts) {
            accounts.put(a.uname, a);
        }
    }

    public Data data() {
        return data;
    }

    public synchronized SolsavioServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** Base URL without trailing slash, e.g. http://127.0.0.1:41234 (DOMAIN, DOMAIN_TJ, DOMAIN_MSDK). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** GR_AUTH_URL. */
    public String authUrl() {
        return url() + data.authPath;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    // ---------------------------------------------------------------- queries for tests

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    /** Requests to a path (e.g. "/user/sdk_passport.php"), and with doAction not null, that `do` only. */
    public List<Request> requests(String path, String doAction) {
        List<Request> out = new ArrayList<Request>();
        for (Request r : requests()) {
            if (r.path.equals(path) && (doAction == null || doAction.equals(r.doAction))) {
                out.add(r);
            }
        }
        return out;
    }

    public Request lastRequest(String path, String doAction) {
        List<Request> matching = requests(path, doAction);
        return matching.isEmpty() ? null : matching.get(matching.size() - 1);
    }

    public void clearRequests() {
        requests.clear();
    }

    /** The last code "sent" to that phone (a stand-in can't send SMS), or null. */
    public synchronized String phoneCode(String phone) {
        return phoneCodes.get(phone);
    }

    public synchronized String lastPhoneCode() {
        return lastPhoneCode;
    }

    public synchronized Account account(String uname) {
        return accounts.get(uname);
    }

    public synchronized Account addAccount(String uname, String pwd, String phone) {
        Account a = new Account(uname, pwd);
        a.phone = phone;
        accounts.put(uname, a);
        return a;
    }

    public synchronized Order order(String orderId) {
        return orders.get(orderId);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<Order>(orders.values());
    }

    /** The ONLY way an order becomes paid. Returns false for an unknown order. */
    public synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            return false;
        }
        o.paid = true;
        return true;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] raw = readAll(ex.getRequestBody());
            String body = new String(raw, StandardCharsets.UTF_8);
            if (body.trim().startsWith("{")) {
                params.put("_json", body.trim());
            } else {
                parseForm(body, params);
            }
            requests.add(new Request(ex.getRequestMethod(), path, params, body));
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            Object answer;
            synchronized (this) {
                answer = route(path, params);
            }
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof Html) {
                send(ex, 200, "text/html; charset=utf-8", ((Html) answer).text.getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof String) {
                send(ex, 200, "text/plain; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
    }

    private Object route(String path, Map<String, String> p) {
        if (path.equals(PASSPORT)) {
            return passport(p.get("do"), p);
        } else if (path.equals("/user/state.php")) {
            return state(p);
        } else if (path.equals("/pay/sdk/getOrderID.php")) {
            return getOrderId(p);
        } else if (path.equals("/pay/sdk/index.php")) {
            return payIndex(p);
        } else if (path.equals("/pay/h5.php")) {
            return payPage(p);
        } else if (path.equals("/api/get_order_state.php")) {
            return orderState(p);
        } else if (path.equals("/api/kf.php")) {
            return map("ret", 1, "phonenum", data.kfPhone,
                    "contact_url", data.kfContactUrl != null ? data.kfContactUrl : url() + "/page/kf",
                    "qq_url", data.kfQqUrl, "state", data.kfState);
        } else if (path.equals("/user/version_update.php")) {
            return versionUpdate(p);
        } else if (path.equals("/tongji.php")) {
            return "1";
        } else if (path.equals("/getUserInfo.php") || path.equals("/event.php")) {
            return map("ret", 1, "msg", "ok");
        } else if (path.equals(data.authPath)) {
            return verify(p);
        } else if (path.startsWith("/page/")) {
            String name = path.substring("/page/".length());
            return new Html("<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>"
                    + ("bbs".equals(name) ? "论坛" : "kf".equals(name) ? "客服中心" : name) + "</h3></body></html>");
        }
        return null;
    }

    // ---------------------------------------------------------------- sdk_passport.php

    private Object passport(String action, Map<String, String> p) {
        if (action == null) {
            return fail(-5, "参数错误");
        }
        switch (action) {
            case "login":
                return login(p);
            case "reg":
                return register(p);
            case "fastreg":
                return fastRegister(p);
            case "getuuid":
                return historyOf(p.get("uuid"));
            case "autogetuuid": {
                String dev = device(p.get("uuid"));
                if (dev != null && !history.containsKey(dev)) {
                    Account a = newAccount(randomName(), randomPwd());
                    remember(dev, a.uname);
                }
                return historyOf(p.get("uuid"));
            }
            case "getprivkey":
                return map("ret", 1, "pri_k2", Base64.getEncoder().encodeToString(udidKeys.getPrivate().getEncoded()));
            case "unlogin":
                return logout(p);
            case "password":
                return changePassword(p);
            case "getpwd_mobile_code":
                return resetCode(p);
            case "getpwd_mobile_check":
            case "getpwd_mobile_check_back":
                return resetCheck(p);
            case "getpwd_mobile_reset":
                return reset(p);
            case "bind_phone_code":
                return bindPhoneCode(p);
            case "bind_phone":
                return bindPhone(p);
            case "device":
                return sessions.containsKey(p.get("phpsessid")) ? "1" : "0";
            case "news":
                return news();
            case "notice":
                return notices(p);
            case "notice_read":
                return noticeRead(p);
            case "gamecode":
                return gifts(p);
            case "get_gamecode":
                return claimGift(p);
            case "gamelist":
                return gameList();
            case "bbsUrl":
                return map("ret", 1, "url", data.bbsUrl != null ? data.bbsUrl : url() + "/page/bbs");
            case "getRegisterProtocolState":
                return map("ret", 1, "data", map("state", data.registerProtocolState));
            case "getGameBindPhoneGiftRule":
                return map("ret", 1, "data", map("state", data.bindPhoneGiftRule));
            default:
                return fail(-5, "未知操作");
        }
    }

    private Object login(Map<String, String> p) {
        String uname = p.get("uname");
        String pwd = p.get("pwd");
        if (empty(uname) || empty(pwd)) {
            return fail(-5, "参数错误");
        }
        if (!uname.matches("[A-Za-z0-9_]{4,20}")) {
            return fail(-2, "账号格式错误，请输入4-20位字母或数字");
        }
        Account a = accounts.get(uname);
        if (a == null) {
            return fail(-3, "账号不存在");
        }
        if (!passwordMatches(a, pwd)) {
            return fail(-1, "密码错误");
        }
        remember(device(p.get("uuid")), a.uname);
        String sid = newSession(a);
        return map("ret", 1, "error", 0, "msg", "登录成功", "sessionid", sid, "uid", a.uid,
                "uname", a.uname, "fcm", "0", "bindPhone", a.phone != null ? "1" : "0",
                "check_verified", a.verified ? 1 : 0);
    }

    private Object register(Map<String, String> p) {
        String uname = p.get("uname");
        String pwd = p.get("pwd");
        if (empty(uname) || empty(pwd)) {
            return fail(-5, "参数错误");
        }
        if (!uname.matches("[A-Za-z0-9_]{4,20}")) {
            return fail(-2, "账号格式错误，请输入4-20位字母或数字");
        }
        if (pwd.length() < 6 || pwd.length() > 32) {
            return fail(-2, "密码长度为6-20位");
        }
        if (accounts.containsKey(uname)) {
            return fail(-1, "该账号已被注册");
        }
        Account a = newAccount(uname, pwd);
        remember(device(p.get("uuid")), a.uname);
        return map("ret", 1, "error", 0, "msg", "注册成功", "uname", a.uname, "uid", a.uid);
    }

    private Object fastRegister(Map<String, String> p) {
        Account a = newAccount(randomName(), randomPwd());
        remember(device(p.get("uuid")), a.uname);
        return map("ret", 1, "error", 0, "msg", "", "uname", a.uname, "pwd", a.pwd, "uid", a.uid);
    }

    private Object historyOf(String uuid) {
        List<Object> list = new ArrayList<Object>();
        LinkedList<String> names = history.get(device(uuid));
        if (names != null) {
            for (String n : names) {
                Account a = accounts.get(n);
                if (a != null) {
                    list.add(map("u", a.uname, "p", a.pwd));
                }
            }
        }
        return map("ret", 1, "data", list);
    }

    private Object logout(Map<String, String> p) {
        Account a = byUid(p.get("uid"));
        if (a == null) {
            return fail(-1, "用户不存在");
        }
        sessions.values().removeIf(a.uname::equals);
        return map("ret", 1, "error", 0, "msg", "退出成功");
    }

    private Object changePassword(Map<String, String> p) {
        Account a = sessionUser(p.get("phpsessid"));
        if (a == null || !a.uname.equals(p.get("uname"))) {
            return fail(-4, "请先登录");
        }
        if (!passwordMatches(a, p.get("pwd"))) {
            return fail(-1, "原密码错误");
        }
        String newpwd = p.get("newpwd");
        if (newpwd == null || newpwd.length() < 6) {
            return fail(-2, "新密码长度为6-20位");
        }
        a.pwd = newpwd;
        return map("ret", 1, "error", 0, "msg", "修改密码成功");
    }

    private Object resetCode(Map<String, String> p) {
        Account a = accounts.get(p.get("uname"));
        String phone = p.get("phone");
        if (a == null) {
            return fail(-3, "账号不存在");
        }
        if (a.phone == null) {
            return fail(-4, "该账号未绑定手机");
        }
        if (!a.phone.equals(phone)) {
            return fail(-4, "手机号与绑定手机不一致");
        }
        ResetTicket t = new ResetTicket();
        t.uname = a.uname;
        t.phone = phone;
        t.code = sendCode(phone);
        String sid = hex(16);
        resetTickets.put(sid, t);
        return map("ret", 1, "error", 0, "msg", "验证码已发送", "sessionid", sid);
    }

    private Object resetCheck(Map<String, String> p) {
        ResetTicket t = resetTickets.get(p.get("phpsessid"));
        if (t == null || !t.uname.equals(p.get("uname"))) {
            return fail(-300, "请先获取验证码");
        }
        if (!t.code.equals(p.get("code"))) {
            return fail(-1, "验证码错误");
        }
        t.checked = true;
        return map("ret", 1, "error", 0, "msg", "验证成功", "sessionid", p.get("phpsessid"));
    }

    private Object reset(Map<String, String> p) {
        ResetTicket t = resetTickets.get(p.get("phpsessid"));
        if (t == null || !t.checked || !t.uname.equals(p.get("uname"))) {
            return fail(-1, "请先验证手机验证码");
        }
        String newpwd = p.get("newpwd");
        if (newpwd == null || newpwd.length() < 6) {
            return fail(-2, "新密码长度为6-20位");
        }
        accounts.get(t.uname).pwd = newpwd;
        resetTickets.remove(p.get("phpsessid"));
        return map("ret", 1, "error", 0, "msg", "密码重置成功");
    }

    private Object bindPhoneCode(Map<String, String> p) {
        Account a = sessionUser(p.get("phpsessid"));
        if (a == null) {
            return fail(-4, "请先登录");
        }
        String phone = p.get("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail(-2, "手机号格式错误");
        }
        for (Account other : accounts.values()) {
            if (other != a && phone.equals(other.phone)) {
                return fail(-3, "该手机号已被绑定");
            }
        }
        pendingBind.put(a.uname, new String[]{phone, sendCode(phone)});
        return map("ret", 1, "error", 0, "msg", "验证码已发送");
    }

    private Object bindPhone(Map<String, String> p) {
        Account a = sessionUser(p.get("phpsessid"));
        if (a == null) {
            return fail(-4, "请先登录");
        }
        String[] pending = pendingBind.get(a.uname);
        if (pending == null) {
            return fail(-300, "请先获取验证码");
        }
        if (!pending[1].equals(p.get("code"))) {
            return fail(-1, "验证码错误");
        }
        a.phone = pending[0];
        pendingBind.remove(a.uname);
        return map("ret", 1, "error", 0, "msg", "绑定成功");
    }

    private Object news() {
        if (data.noticeImage == null) {
            return map("ret", 0, "msg", "暂无公告");
        }
        return map("ret", 1, "msg", "", "id", 1, "title", data.noticeTitle, "img", url() + "/files/notice.png",
                "url", data.noticeLink);
    }

    private Object notices(Map<String, String> p) {
        String reader = reader(p);
        List<Object> list = new ArrayList<Object>();
        synchronized (data.messages) {
            for (Message m : data.messages) {
                list.add(map("id", m.id, "title", m.title, "content", m.content, "time", m.time,
                        "is_read", m.readBy.contains(reader) ? 1 : 0));
            }
        }
        return map("ret", 1, "msg", "", "data", list);
    }

    private Object noticeRead(Map<String, String> p) {
        String id = p.get("notice_id");
        synchronized (data.messages) {
            for (Message m : data.messages) {
                if (String.valueOf(m.id).equals(id)) {
                    m.readBy.add(reader(p));
                    return map("ret", 1, "msg", "ok");
                }
            }
        }
        return map("ret", 0, "msg", "消息不存在");
    }

    private Object gifts(Map<String, String> p) {
        Account a = user(p);
        List<Object> list = new ArrayList<Object>();
        synchronized (data.gifts) {
            for (Gift g : data.gifts) {
                list.add(map("id", g.id, "hd", String.valueOf(g.id), "name", g.name, "num", String.valueOf(g.num),
                        "e_date", g.eDate, "img", g.img, "game_id", g.gameId, "content", g.content,
                        "had", a != null && g.given.containsKey(a.uname) ? 1 : 0, "is_bp", g.isBp));
            }
        }
        return map("ret", 1, "msg", "", "data", list);
    }

    private Object claimGift(Map<String, String> p) {
        Account a = user(p);
        if (a == null) {
            return map("ret", 0, "msg", "请先登录", "code", "");
        }
        Gift g = null;
        synchronized (data.gifts) {
            for (Gift x : data.gifts) {
                if (String.valueOf(x.id).equals(p.get("hd"))) {
                    g = x;
                }
            }
        }
        if (g == null) {
            return map("ret", 0, "msg", "礼包不存在", "code", "");
        }
        if (g.given.containsKey(a.uname)) {
            return map("ret", 1, "msg", "您已领取过该礼包", "code", g.given.get(a.uname));
        }
        if (g.isBp == 1 && a.phone == null) {
            return map("ret", 0, "msg", "请先绑定手机", "code", "");
        }
        if (g.num <= 0) {
            return map("ret", 0, "msg", "礼包已领完", "code", "");
        }
        String code = "SV" + hex(5).toUpperCase();
        g.given.put(a.uname, code);
        g.num--;
        return map("ret", 1, "msg", "领取成功", "code", code);
    }

    private Object gameList() {
        List<Object> list = new ArrayList<Object>();
        synchronized (data.games) {
            for (Game g : data.games) {
                byte[] f = data.files.get(g.fileName);
                list.add(map("game_id", g.gameId, "game_name", g.name, "game_img", g.img, "game_intr", g.intro,
                        "down_url", url() + "/files/" + g.fileName, "size", f == null ? 0 : f.length));
            }
        }
        return map("ret", 1, "msg", "", "data", list);
    }

    // ---------------------------------------------------------------- state.php, billing

    private Object state(Map<String, String> p) {
        if ("login".equals(p.get("do"))) {
            return data.loginPlatform;
        }
        if ("pay".equals(p.get("do"))) {
            if (data.payFlagRaw != null) {
                return data.payFlagRaw;
            }
            return map("result", data.payResult, "ratio", data.ratio, "isalipay", data.isalipay,
                    "alipay_way", data.alipayWay, "payinfo", map("hide_alipay", data.hideAlipay,
                            "hide_wx", data.hideWx, "hide_union_pay", data.hideUnionPay));
        }
        return "-1";
    }

    private Object getOrderId(Map<String, String> p) {
        JsonObject ext;
        try {
            JsonElement e = JsonParser.parseString(p.get("extension"));
            ext = e.getAsJsonObject();
        } catch (RuntimeException e) {
            return map("ret", 0, "popup", 0, "msg", "参数错误");
        }
        Account a = accounts.get(p.get("user_name"));
        if (a == null) {
            return map("ret", 0, "popup", 0, "msg", "用户不存在，请重新登录");
        }
        if (data.realNameRequired && !a.verified) {
            return map("ret", 0, "popup", 1, "msg", "请先完成实名认证");
        }
        double money;
        try {
            money = Double.parseDouble(str(ext, "money"));
        } catch (RuntimeException e) {
            money = 0;
        }
        if (money <= 0) {
            return map("ret", 0, "popup", 0, "msg", "充值金额有误");
        }
        if (money > data.orderMaxMoney) {
            return map("ret", 0, "popup", 0, "msg", "单笔充值金额超过上限");
        }
        String moneyText = plain(money);
        String paid = plain(money * Double.parseDouble(data.discount));
        String orderId = "SV" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq);
        Order o = new Order(orderId, a.uname, p.get("appID"), p.get("channelID"), moneyText, paid, data.discount,
                str(ext, "ext"), ext.toString());
        orders.put(orderId, o);
        return map("ret", 1, "msg", "", "data", map("orderID", orderId, "paid_amount", paid,
                "discount", data.discount, "ext", o.ext));
    }

    private Object payIndex(Map<String, String> p) {
        String action = p.get("do");
        if ("gameInfo".equals(action)) {
            return map("ret", 1, "msg", "", "rate", data.coinRate, "coin_name", data.coinName);
        }
        if ("sdk_heepay_alipay".equals(action) || "wap_xw".equals(action)) {
            Order o = orders.get(p.get("orderid"));
            if (o == null) {
                return map("ret", 0, "msg", "订单不存在", "orderid", p.get("orderid"), "pay_url", "");
            }
            o.payWay = "wap_xw".equals(action) ? "wx" : "alipay";
            return map("ret", 1, "msg", "ok", "orderid", o.orderId,
                    "pay_url", url() + "/pay/h5.php?orderid=" + o.orderId + "&way=" + o.payWay);
        }
        return map("ret", 0, "msg", "未知操作");
    }

    private Object payPage(Map<String, String> p) {
        Order o = orders.get(p.get("orderid"));
        if (o == null) {
            return new Html("<html><head><meta charset=\"utf-8\"></head><body><h3>订单不存在</h3></body></html>");
        }
        return new Html("<html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
                + "<h3>" + ("wx".equals(p.get("way")) ? "微信支付" : "支付宝支付") + "</h3>"
                + "<p>订单号：" + o.orderId + "</p><p>金额：" + o.paidAmount + " 元</p>"
                + "<p id=\"state\">" + (o.paid ? "已支付" : "待支付") + "</p></body></html>");
    }

    private Object orderState(Map<String, String> p) {
        Order o = orders.get(p.get("orderid"));
        if (o == null) {
            return map("ret", 0, "state", 0, "msg", "订单不存在", "orderid", p.get("orderid"));
        }
        return map("ret", 1, "state", o.paid ? 1 : 0, "msg", o.paid ? "已支付" : "未支付", "orderid", o.orderId);
    }

    // ---------------------------------------------------------------- update, verify

    private Object versionUpdate(Map<String, String> p) {
        String newest = data.newestVersion;
        if (newest == null || compareVersions(newest, p.get("version")) <= 0) {
            return map("ret", 0, "msg", "已是最新版本", "version", p.get("version"));
        }
        String url = data.apkUrl != null ? data.apkUrl : url() + "/files/" + data.apkName;
        return map("ret", 1, "msg", "", "version", newest, "url", url, "name", data.apkName,
                "size", data.apkBytes == null ? 0 : data.apkBytes.length, "content", data.updateContent,
                "force", data.forceUpdate);
    }

    private Object verify(Map<String, String> p) {
        String ext = p.containsKey("extension") ? p.get("extension") : p.get("_json");
        JsonObject j;
        try {
            j = JsonParser.parseString(ext).getAsJsonObject();
        } catch (RuntimeException e) {
            return map("ret", 0, "msg", "参数错误");
        }
        Account a;
        String thirdId = j.has("openid2") ? str(j, "openid2") : null;
        if (thirdId == null && !j.has("sessionid") && !"1".equals(str(j, "platflag"))) {
            // a third-platform plugin's own JSON: its user id under one of these keys
            for (String k : new String[]{"openid", "uid", "userID", "user_id"}) {
                if (thirdId == null && !empty(str(j, k))) {
                    thirdId = str(j, k);
                }
            }
            if (thirdId == null) {
                thirdId = "";
            }
        }
        if (thirdId != null) {
            if (empty(thirdId)) {
                return map("ret", 0, "msg", "参数错误");
            }
            String uname = "tp_" + thirdId;
            a = accounts.get(uname);
            if (a == null) {
                a = newAccount(uname, randomPwd());
            }
        } else {
            a = accounts.get(str(j, "openid"));
            if (a == null) {
                return map("ret", 0, "msg", "账号不存在");
            }
            if (!a.uname.equals(sessions.get(str(j, "sessionid")))) {
                return map("ret", 0, "msg", "登录已失效，请重新登录");
            }
        }
        String token = hex(16);
        return map("ret", 1, "msg", "", "data", map("userID", Integer.parseInt(a.uid), "sdkUserID", a.uname,
                "username", a.uname, "sdkUsername", a.uname, "token", token, "extension", j.toString(),
                "verified_pop", data.realNameRequired && !a.verified ? 1 : 0));
    }

    // ---------------------------------------------------------------- helpers

    private Account newAccount(String uname, String pwd) {
        Account a = new Account(uname, pwd);
        a.verified = data.newAccountsVerified;
        accounts.put(uname, a);
        return a;
    }

    private String newSession(Account a) {
        String sid = hex(16);
        sessions.put(sid, a.uname);
        return sid;
    }

    private Account sessionUser(String sid) {
        String uname = sid == null ? null : sessions.get(sid);
        return uname == null ? null : accounts.get(uname);
    }

    /** The user of a person-centre request: its session, else its username param. */
    private Account user(Map<String, String> p) {
        Account a = sessionUser(p.get("phpsessid"));
        return a != null ? a : accounts.get(p.get("username"));
    }

    private String reader(Map<String, String> p) {
        Account a = user(p);
        return a != null ? a.uname : "device:" + p.get("device_id");
    }

    private Account byUid(String uid) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(uid)) {
                return a;
            }
        }
        return null;
    }

    private boolean passwordMatches(Account a, String given) {
        if (given == null) {
            return false;
        }
        return given.equals(a.pwd) || given.equalsIgnoreCase(md5(a.pwd)) || md5(given).equalsIgnoreCase(a.pwd);
    }

    /** The device key of an encrypted uuid: the UDID when it is RSA-encrypted with the getprivkey key, else the text itself. */
    private String device(String uuid) {
        if (empty(uuid)) {
            return null;
        }
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, udidKeys.getPublic());
            return new String(c.doFinal(Base64.getDecoder().decode(uuid.trim())), StandardCharsets.UTF_8);
        } catch (Exception | Error e) {
            return uuid;
        }
    }

    private void remember(String device, String uname) {
        if (device == null) {
            return;
        }
        LinkedList<String> names = history.get(device);
        if (names == null) {
            names = new LinkedList<String>();
            history.put(device, names);
        }
        names.remove(uname);
        names.addFirst(uname);
    }

    private String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        phoneCodes.put(phone, code);
        lastPhoneCode = code;
        return code;
    }

    private String randomName() {
        String name;
        do {
            name = "sv" + String.format("%07d", random.nextInt(10000000));
        } while (accounts.containsKey(name));
        return name;
    }

    private String randomPwd() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static Map<String, Object> fail(int error, String msg) {
        return map("ret", 0, "error", error, "msg", msg);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String plain(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format("%.2f", d);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String s = i < x.length ? x[i] : "0";
            String t = i < y.length ? y[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(s.isEmpty() ? "0" : s), Long.parseLong(t.isEmpty() ? "0" : t));
            } catch (NumberFormatException e) {
                c = s.compareTo(t);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Parses k=v&... leniently: %XX and '+' are decoded, a stray '%' or raw UTF-8 text is kept as is. */
    static void parseForm(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("[&?]")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            out.put(k, v);
        }
    }

    static String decode(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                bytes.write(' ');
            } else if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                if (Character.isHighSurrogate(c) && i + 1 < s.length()) {
                    b = s.substring(i, i + 2).getBytes(StandardCharsets.UTF_8);
                    i++;
                }
                bytes.write(b, 0, b.length);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] b;
        if (name.equals("notice.png")) {
            b = data.noticeImage;
        } else if (name.equals(data.apkName)) {
            b = data.apkBytes;
        } else {
            b = data.files.get(name);
        }
        if (b == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, b);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
