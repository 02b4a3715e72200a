// Part of the XY server stand-in (sign-in service): the AccountApi account endpoints under /mgsdk/account/
// (register, login, onekeylogin, getkey, mobileLogin, autoMobileLogin, modifyPass, modifyPassHandle).
// Accounts live in server.accounts; login tokens, phone codes and password-change tickets in memory here.
// No SMS is sent: the code is printed and codeFor(phone) gives it.
// Answers are XYCommonResp<EData>: {"code":200,"msg":"...","result":{"id","token","account","key"}}.
package server.xy;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XyAccountRoutes {
    private static final String PATH = "/mgsdk/account/";
    private final XyServer server;
    private final SecureRandom random = new SecureRandom();
    /** user name -> current login token */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** phone -> code sent by getkey */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** the phone of the last getkey */
    private volatile String lastPhone = "";
    /** user name -> ticket from modifyPass, used by modifyPassHandle */
    private final Map<String, String> tickets = new ConcurrentHashMap<>();

    public XyAccountRoutes(XyServer server) {
        this.server = server;
        server.on(PATH + "register", this::register);
        server.on(PATH + "login", this::login);
        server.on(PATH + "onekeylogin", this::oneKeyLogin);
        server.on(PATH + "getkey", this::getKey);
        server.on(PATH + "mobileLogin", this::mobileLogin);
        server.on(PATH + "autoMobileLogin", this::autoMobileLogin);
        server.on(PATH + "modifyPass", this::modifyPass);
        server.on(PATH + "modifyPassHandle", this::modifyPassHandle);
    }

    /** The code last sent to a phone (what the player would read in the SMS). */
    public String codeFor(String phone) {
        return codes.get(phone);
    }

    /** The code last sent (to the phone of the last getkey), null once used or where none was sent. */
    public String lastCode() {
        return codes.get(lastPhone);
    }

    private XyServer.Reply register(XyServer.Request req) throws Exception {
        String name = req.param("username");
        String password = req.param("password");
        if (name.isEmpty() || password.isEmpty()) {
            return XyServer.fail(0, "账号和密码不能为空");
        }
        synchronized (server.accounts) {
            if (server.accounts.byName.containsKey(name)) {
                return XyServer.fail(0, "该账号已被注册");
            }
            return loggedIn(server.accounts.create(name, password));
        }
    }

    private XyServer.Reply login(XyServer.Request req) throws Exception {
        XyAccounts.Account account = server.accounts.byName.get(req.param("username"));
        if (account == null || !account.password.equals(req.param("password"))) {
            return XyServer.fail(0, "账号或密码错误");
        }
        return loggedIn(account);
    }

    /** Only the one-key account that getRegAccount made for this device logs in here. */
    private XyServer.Reply oneKeyLogin(XyServer.Request req) throws Exception {
        XyAccounts.Account account = server.accounts.oneKeyByDevice.get(XyStartupRoutes.deviceKey(req));
        if (account == null || !account.username.equals(req.param("username"))
                || !account.password.equals(req.param("password"))) {
            return XyServer.fail(0, "一键登录失败，请使用账号登录");
        }
        return loggedIn(account);
    }

    private XyServer.Reply getKey(XyServer.Request req) throws Exception {
        String phone = req.param("mobile");
        lastPhone = phone;
        if (phone.isEmpty()) {
            return XyServer.fail(0, "请输入手机号");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        System.out.println("[xy] sms code for " + phone + ": " + code);
        return XyServer.okPlain(new JSONObject().put("account", phone));
    }

    /** Phone and code: logs in the phone's account, made on its first login. */
    private XyServer.Reply mobileLogin(XyServer.Request req) throws Exception {
        String phone = req.param("mobile");
        String code = codes.get(phone);
        if (code == null || !code.equals(req.param("code"))) {
            return XyServer.fail(0, "验证码错误");
        }
        codes.remove(phone);
        synchronized (server.accounts) {
            for (XyAccounts.Account account : server.accounts.byName.values()) {
                if (phone.equals(account.phone)) {
                    return loggedIn(account);
                }
            }
            String name = "m" + phone;
            while (server.accounts.byName.containsKey(name)) {
                name = "m" + phone + server.accounts.randomText(2);
            }
            XyAccounts.Account account = server.accounts.create(name, server.accounts.randomText(10));
            account.phone = phone;
            return loggedIn(account);
        }
    }

    /** A saved account with the token of its last login. */
    private XyServer.Reply autoMobileLogin(XyServer.Request req) throws Exception {
        String name = req.param("username");
        String token = tokens.get(name);
        if (token == null || !token.equals(req.param("token")) || !server.accounts.byName.containsKey(name)) {
            return XyServer.fail(0, "登录已过期，请重新登录");
        }
        return loggedIn(server.accounts.byName.get(name));
    }

    /** Step 1: checks the old password, hands out a ticket for step 2. */
    private XyServer.Reply modifyPass(XyServer.Request req) throws Exception {
        XyAccounts.Account account = server.accounts.byName.get(req.param("username"));
        if (account == null || !account.password.equals(req.param("password"))) {
            return XyServer.fail(0, "原密码错误");
        }
        String ticket = server.accounts.randomText(16);
        tickets.put(account.username, ticket);
        return XyServer.okPlain(new JSONObject().put("account", account.username).put("key", ticket));
    }

    /** Step 2: sets the new password; the old login token stops working. */
    private XyServer.Reply modifyPassHandle(XyServer.Request req) throws Exception {
        String name = req.param("username");
        String ticket = tickets.get(name);
        String password = req.param("newpassword");
        if (ticket == null || !ticket.equals(req.param("key"))) {
            return XyServer.fail(0, "请重新验证原密码");
        }
        if (password.isEmpty()) {
            return XyServer.fail(0, "新密码不能为空");
        }
        tickets.remove(name);
        server.accounts.byName.get(name).password = password;
        tokens.remove(name);
        return XyServer.okPlain(new JSONObject().put("account", name));
    }

    private XyServer.Reply loggedIn(XyAccounts.Account account) throws Exception {
        String token = server.accounts.randomText(32);
        tokens.put(account.username, token);
        return XyServer.okPlain(new JSONObject()
                .put("id", String.valueOf(account.id))
                .put("token", token)
                .put("account", account.username));
    }
}
