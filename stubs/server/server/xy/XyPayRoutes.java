// Part of the XY server stand-in: XY billing (/mgsdk/pay/*). It makes orders from the fields the client sends,
// serves a plain pay page and answers UNPAID; only a test's own call (markPaid) marks an order paid.
package server.xy;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class XyPayRoutes {
    /** returnOrderId parameters in the order the client signs them (all but sign). */
    static final String[] SIGNED = {"adver_appid", "app_id", "from", "uid", "app_user_name", "sid", "openuid",
            "product_id", "money", "app_order_id", "is_simulator", "is_encode", "etype"};

    public static class Order {
        public final String orderId;
        /** The fields the order was made with. */
        public final Map<String, String> fields;
        public volatile boolean paid;

        Order(String orderId, Map<String, String> fields) {
            this.orderId = orderId;
            this.fields = fields;
        }
    }

    /** XY order id -> order */
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final XyServer server;

    public XyPayRoutes(XyServer server) {
        this.server = server;
        server.on("/mgsdk/pay/returnOrderId", this::returnOrderId);
        server.on("/mgsdk/pay/payPage", this::payPage);
        server.on("/mgsdk/pay/getOrderState", req -> {
            Order order = orders.get(req.param("order_id"));
            return order == null ? XyServer.fail(0, "订单不存在") : XyServer.okPlain(json(order));
        });
    }

    /** A test's own call: the order (XY order id) is paid. */
    public void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    /** The order made for the game's order id, or null. */
    public Order byAppOrderId(String appOrderId) {
        for (Order order : orders.values()) {
            if (appOrderId.equals(order.fields.get("app_order_id"))) {
                return order;
            }
        }
        return null;
    }

    private XyServer.Reply returnOrderId(XyServer.Request req) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        StringBuilder signed = new StringBuilder();
        for (String name : SIGNED) {
            fields.put(name, req.param(name));
            signed.append(signed.length() == 0 ? "" : "&").append(req.param(name));
        }
        if (!md5(signed.toString()).equals(req.param("sign"))) {
            return XyServer.fail(0, "签名错误");
        }
        double money;
        try {
            money = Double.parseDouble(fields.get("money"));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (money <= 0) {
            return XyServer.fail(0, "支付金额错误");
        }
        if (fields.get("app_user_name").isEmpty() || fields.get("uid").isEmpty() || fields.get("app_order_id").isEmpty()) {
            return XyServer.fail(0, "角色信息不完整，无法下单");
        }
        Order order = new Order("XY" + System.currentTimeMillis() + nextId.getAndIncrement(), fields);
        orders.put(order.orderId, order);
        return XyServer.okPlain(json(order));
    }

    private XyServer.Reply payPage(XyServer.Request req) {
        Order order = orders.get(req.param("order_id"));
        if (order == null) {
            return XyServer.Reply.notFound();
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
                + "<h3>订单 " + order.orderId + "</h3><p>商品：" + escape(order.fields.get("product_id")) + "</p>"
                + "<p>金额：¥" + escape(order.fields.get("money")) + "</p><p>角色：" + escape(order.fields.get("app_user_name")) + "</p>"
                + "<p>" + (order.paid ? "已支付" : "未支付") + "</p></body></html>";
        return new XyServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject json(Order order) throws Exception {
        return new JSONObject()
                .put("order_id", order.orderId)
                .put("pay_url", server.url() + "/mgsdk/pay/payPage?order_id=" + order.orderId)
                .put("state", order.paid ? "1" : "0");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String md5(String text) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5));
    }
}
