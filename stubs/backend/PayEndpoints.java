// Stand-in for the app backend's pay APIs (packages, orders, purchase proofs, zero-order renewal, trial reward) and the H5 page the web screen loads; part of the backend stand-in.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Lists the packages on sale, creates orders for signed-in accounts and records the purchase proofs
 * it is sent. It cannot check a proof with Google Play or RuStore, so a proof is only recorded
 * against an order (answered "success" so the app finishes the purchase); it never makes an account
 * VIP. It runs no trial campaign and no zero-order renewal, so nobody qualifies for either.
 */
final class PayEndpoints {

    /** An order the server created, or the one a proof was recorded as. */
    static final class Order {
        final String orderId;
        final long memberId;
        final int packageId;
        final int payType;
        volatile String proof;
        volatile String proofType;

        Order(String orderId, long memberId, int packageId, int payType) {
            this.orderId = orderId;
            this.memberId = memberId;
            this.packageId = packageId;
            this.payType = payType;
        }
    }

    private final BackendServer server;
    private final JsonArray packages = new JsonArray();
    private final AtomicLong nextOrder = new AtomicLong(1);
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<String, Order> ordersByProof = new ConcurrentHashMap<>();

    PayEndpoints(BackendServer server) {
        this.server = server;
        packages.add(pack(1, "Monthly", 30, 4.99f, 5.99f, "vip_month", true));
        packages.add(pack(2, "Quarterly", 90, 12.99f, 17.97f, "vip_quarter", true));
        packages.add(pack(3, "Yearly", 365, 39.99f, 71.88f, "vip_year", true));
    }

    private static JsonObject pack(int id, String name, int days, float price, float linePrice, String productId,
                                   boolean renewal) {
        JsonObject p = new JsonObject();
        p.addProperty("package_id", id);
        p.addProperty("package_name", name);
        p.addProperty("duration", days);
        p.addProperty("validity_period", days);
        p.addProperty("period_display", days + " day");
        p.addProperty("real_price", price);
        p.addProperty("origin_price", linePrice);
        p.addProperty("draw_line_price", linePrice);
        p.addProperty("currency", "USD");
        p.addProperty("amount_display", "$" + price);
        p.addProperty("package_sale_type", "Subscription");
        p.addProperty("support_renewal", renewal);
        p.addProperty("google_product_id", productId);
        p.addProperty("ru_store_product_id", productId);
        p.add("package_rewards", new JsonArray());
        return p;
    }

    /** The orders created or recorded so far. */
    List<Order> orders() {
        return Collections.unmodifiableList(new ArrayList<>(orders.values()));
    }

    /** Answers the request if it is one of the pay APIs or the H5 page; false leaves it to the server. */
    boolean handle(HttpExchange exchange, String method, String path, JsonObject params) throws IOException {
        switch (path) {
            case "/api/order_bll/v1/packages":
                listPackages(exchange, params);
                return true;
            case "/api/order_bll/v1/orders/action/create":
                createOrder(exchange, params);
                return true;
            case "/api/order_bll/v1/orders/action/upload_proof":
                uploadProof(exchange, params, "GOOGLE", "google_product_id");
                return true;
            case "/api/order_bll/v2/orders/action/upload_proof":
                uploadProof(exchange, params, "RU_STORE", "ru_store_product_id");
                return true;
            case "/api/common_bll/v1/zero_order_renew":
                zeroOrderRenew(exchange);
                return true;
            case "/api/common_bll/v1/member/reward_qualification":
                trialQualification(exchange, params);
                return true;
            case "/api/common_bll/v1/member/reward":
                trialReward(exchange, params);
                return true;
            case "/h5/bridge.html":
                bridgePage(exchange);
                return true;
            default:
                return false;
        }
    }

    private BackendServer.Account signedIn(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("Login-Credential");
        BackendServer.Account account = token == null || token.isEmpty() ? null : server.accountsByToken.get(token);
        if (account == null) {
            server.sendJson(exchange, 401, server.failure(401, "login expired, please sign in again"));
        }
        return account;
    }

    private JsonObject findPackage(String key, String value) {
        for (JsonElement element : packages) {
            JsonObject p = element.getAsJsonObject();
            if (value != null && p.has(key) && p.get(key).getAsString().equals(value)) {
                return p;
            }
        }
        return null;
    }

    private void listPackages(HttpExchange exchange, JsonObject params) throws IOException {
        String type = params.has("package_type") ? params.get("package_type").getAsString() : "";
        JsonArray list = new JsonArray();
        for (JsonElement element : packages) {
            if (type.isEmpty() || type.equalsIgnoreCase(element.getAsJsonObject().get("package_sale_type").getAsString())) {
                list.add(element.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("package_list", list);
        server.sendJson(exchange, 200, server.success(data));
    }

    private void createOrder(HttpExchange exchange, JsonObject params) throws IOException {
        BackendServer.Account account = signedIn(exchange);
        if (account == null) {
            return;
        }
        JsonObject pack = findPackage("package_id", params.has("package_id") ? params.get("package_id").getAsString() : null);
        int payType = params.has("pay_type") ? params.get("pay_type").getAsInt() : -1;
        if (pack == null) {
            server.sendJson(exchange, 200, server.failure(3001, "no such package"));
            return;
        }
        if (payType != 70 && payType != 80 && payType != 130) {
            server.sendJson(exchange, 200, server.failure(3002, "pay type not supported"));
            return;
        }
        Order order = new Order(newOrderId(), account.memberId, pack.get("package_id").getAsInt(), payType);
        orders.put(order.orderId, order);
        JsonObject detail = new JsonObject();
        detail.addProperty("order_id", order.orderId);
        detail.addProperty("package_id", String.valueOf(order.packageId));
        detail.addProperty("package_name", pack.get("package_name").getAsString());
        detail.addProperty("package_desc", pack.get("period_display").getAsString());
        detail.addProperty("tpl_package_id", String.valueOf(order.packageId));
        detail.addProperty("out_order_id", order.orderId);
        JsonObject payDetail = new JsonObject();
        payDetail.addProperty("order_id", order.orderId);
        payDetail.addProperty("amount", pack.get("real_price").getAsFloat());
        payDetail.addProperty("currency", pack.get("currency").getAsString());
        payDetail.addProperty("product_id", pack.get("google_product_id").getAsString());
        JsonObject data = new JsonObject();
        data.add("order_detail", detail);
        data.addProperty("pay_detail", payDetail.toString());
        server.sendJson(exchange, 200, server.success(data));
    }

    /** Records the proof as an order of the signed-in account; the same proof again gives the same order. */
    private void uploadProof(HttpExchange exchange, JsonObject params, String proofType, String productKey) throws IOException {
        BackendServer.Account account = signedIn(exchange);
        if (account == null) {
            return;
        }
        String proof = params.has("pay_proof") ? params.get("pay_proof").getAsString() : null;
        String productId = params.has("product_id") ? params.get("product_id").getAsString() : null;
        String type = params.has("proof_type") ? params.get("proof_type").getAsString() : proofType;
        JsonObject pack = findPackage(productKey, productId);
        JsonObject data = new JsonObject();
        if (proof == null || proof.isEmpty() || pack == null || !proofType.equals(type)) {
            data.addProperty("success", false);
            server.sendJson(exchange, 200, server.success(data));
            return;
        }
        Order order = ordersByProof.get(proof);
        if (order != null && order.memberId != account.memberId) {
            server.sendJson(exchange, 200, server.failure(3003, "proof belongs to another account"));
            return;
        }
        if (order == null) {
            order = new Order(newOrderId(), account.memberId, pack.get("package_id").getAsInt(), 130);
            order.proof = proof;
            order.proofType = type;
            Order earlier = ordersByProof.putIfAbsent(proof, order);
            if (earlier != null) {
                order = earlier;
            } else {
                orders.put(order.orderId, order);
            }
        }
        data.addProperty("success", true);
        data.addProperty("order_id", order.orderId);
        server.sendJson(exchange, 200, server.success(data));
    }

    private void zeroOrderRenew(HttpExchange exchange) throws IOException {
        if (signedIn(exchange) == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("qualification", false);
        server.sendJson(exchange, 200, server.success(data));
    }

    private void trialQualification(HttpExchange exchange, JsonObject params) throws IOException {
        if (!params.has("device_id")) {
            server.sendJson(exchange, 200, server.failure(1001, "device_id is required"));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("qualification", false);
        data.addProperty("trail_hour", 0);
        server.sendJson(exchange, 200, server.success(data));
    }

    private void trialReward(HttpExchange exchange, JsonObject params) throws IOException {
        if (!params.has("device_id")) {
            server.sendJson(exchange, 200, server.failure(1001, "device_id is required"));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("finished", false);
        data.addProperty("trail_hour", 0);
        server.sendJson(exchange, 200, server.success(data));
    }

    /** A page that asks the app's bridge for the device id and shows the answer. */
    private void bridgePage(HttpExchange exchange) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>bridge</title></head><body>"
                + "<p id=\"answer\">waiting</p><script>"
                + "var bridge = window.WebViewJavascriptBridge;"
                + "document.getElementById('answer').textContent = bridge"
                + " ? 'uuid:' + bridge.getDeviceUuid('{}', 'cb_1') : 'no bridge';"
                + "</script></body></html>";
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String newOrderId() {
        return "SO" + System.currentTimeMillis() + "-" + nextOrder.getAndIncrement();
    }
}
