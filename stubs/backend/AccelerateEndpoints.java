// Stand-in for the acceleration SDK's APIs of the LagoMobile flow (NTP time, init config, acct detail, zone nodes, split flow, multi-link hops and paths); part of the backend stand-in.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers bare JSON bodies as QyReqRequester hands them to the strategy, failures as
 * {"error_code":...,"error_msg":...} with the HTTP code the strategy checks (401: token unknown).
 * The games, zones and nodes come from the catalogue. Each signed-in account gets one tunnel
 * password, sent AES-encrypted with its member id as the SDK decrypts it. The split-flow
 * configuration routes the zone's node addresses and is encrypted with the catalogue's
 * "split_flow" key and iv (the SDK's aesDecryptPwd / aesDecryptIvS). The game account may be pulled only
 * while the member's subscription (BackendServer.subscribe) runs.
 */
final class AccelerateEndpoints {

    private static final String API = "/api/accelerate_bff/";

    private final BackendServer server;
    private final SecureRandom random = new SecureRandom();
    /** member id -> its tunnel password. */
    private final Map<Long, String> tunnelPasswords = new ConcurrentHashMap<>();

    AccelerateEndpoints(BackendServer server) {
        this.server = server;
    }

    /** Answers the request if it is one of the SDK's acceleration APIs; false leaves it to the server. */
    boolean handle(HttpExchange exchange, String path, JsonObject params) throws IOException {
        switch (path) {
            case "/api/common_bll/v1/external/ntp_time":
                JsonObject time = new JsonObject();
                time.addProperty("timestamp", System.currentTimeMillis() / 1000);
                server.sendJson(exchange, 200, time);
                return true;
            case API + "v1/accelerate/init/config":
                // no route file and no process blacklist to download here
                JsonObject config = new JsonObject();
                config.add("global_extra_attr", new JsonArray());
                server.sendJson(exchange, 200, config);
                return true;
            case API + "v1/mobile/acct_object/acct_detail_all":
                acctDetail(exchange, params);
                return true;
            case API + "v2/acct_object/node":
                nodes(exchange, params);
                return true;
            case API + "v1/acct_object/split_flow":
                splitFlow(exchange, params);
                return true;
            case API + "v1/acct_object/multi_link_hop_node":
                multiLinkHopNodes(exchange, params);
                return true;
            case API + "v2/multi_hop_shortest_path":
                shortestPaths(exchange, params);
                return true;
            default:
                return false;
        }
    }

    private void acctDetail(HttpExchange exchange, JsonObject params) throws IOException {
        BackendServer.Account account = signedIn(exchange);
        JsonObject zone = account == null ? null : zone(exchange, params);
        if (zone == null) {
            return;
        }
        JsonObject game = server.findGame(params.get("app_no").getAsInt());
        String uid = String.valueOf(account.memberId);
        String password = tunnelPasswords.computeIfAbsent(account.memberId, id -> {
            byte[] bytes = new byte[12];
            random.nextBytes(bytes);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        });
        JsonObject auth = new JsonObject();
        auth.addProperty("account_name", account.account);
        auth.addProperty("account_pwd", encrypt(uid, uid, password));
        auth.addProperty("member_id", uid);

        JsonObject group = new JsonObject();
        group.addProperty("accelerate_object_name", zone.get("name").getAsString());
        group.addProperty("accelerate_object_name_en", zone.get("name").getAsString());
        group.addProperty("accelerate_object_no", zone.get("zone_id").getAsInt());
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonArray modes = new JsonArray();
        JsonArray packages = new JsonArray();
        packages.add(game.get("package_name").getAsString());

        JsonObject detail = new JsonObject();
        detail.addProperty("app_no", game.get("game_id").getAsInt());
        if (params.has("client_type")) {
            detail.addProperty("client_type", params.get("client_type").getAsInt());
        }
        detail.add("accelerate_object_group", groups);
        for (JsonElement node : zone.getAsJsonArray("nodes")) {
            String mode = node.getAsJsonObject().get("support_protocol").getAsString();
            boolean listed = false;
            for (JsonElement m : modes) {
                listed |= m.getAsJsonObject().get("mode_name").getAsString().equals(mode);
            }
            if (!listed) {
                JsonObject m = new JsonObject();
                m.addProperty("mode_name", mode);
                m.addProperty("mode_order", modes.size() + 1);
                modes.add(m);
            }
        }
        detail.add("accelerate_object_support_mode_list", modes);
        // the tunnel account is pulled only while the member's subscription runs
        boolean subscribed = account.subscriptionEnd > System.currentTimeMillis() / 1000;
        detail.addProperty("game_acct_permission", subscribed ? 1 : 0);
        detail.add("login_app_package_name_list", packages);
        detail.addProperty("split_flow_flag", game.get("game_id").getAsInt() + "-" + zone.get("zone_id").getAsInt());
        if (subscribed) {
            detail.add("auth", auth);
        }
        detail.add("traffic_link", new JsonObject());
        detail.addProperty("multilink", zone.has("multilink") ? zone.get("multilink").getAsInt() : 0);
        if (zone.has("multilink_num")) {
            detail.addProperty("multilink_num", zone.get("multilink_num").getAsInt());
        }
        detail.addProperty("real_zone_id", zone.get("zone_id").getAsInt());
        server.sendJson(exchange, 200, detail);
    }

    /** The zone's nodes under its zone flag, as QyAcctNodeBean reads them (the node choice asks before sign-in reaches the SDK). */
    private void nodes(HttpExchange exchange, JsonObject params) throws IOException {
        JsonObject zone = zone(exchange, params);
        if (zone == null) {
            return;
        }
        JsonArray nodes = zone.getAsJsonArray("nodes");
        if (nodes.size() == 0) {
            server.sendJson(exchange, 404, sdkFailure(2006, "zone " + zone.get("name").getAsString() + " has no nodes"));
            return;
        }
        String zoneFlag = "zone-" + zone.get("zone_id").getAsInt();
        JsonArray list = new JsonArray();
        for (JsonElement element : nodes) {
            JsonObject node = element.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("node_id", node.get("node_id").getAsInt());
            out.addProperty("node_name", node.get("name").getAsString());
            out.addProperty("node_start_zone", node.get("region").getAsString());
            out.addProperty("public_ip", node.get("ip").getAsString());
            out.addProperty("support_protocol", node.get("support_protocol").getAsString());
            out.addProperty("udping_port", node.get("port").getAsInt());
            JsonArray ports = new JsonArray();
            ports.add(node.get("port").getAsInt());
            out.add("ping_ports", ports);
            list.add(out);
        }
        JsonObject nodeMap = new JsonObject();
        nodeMap.add(zoneFlag, list);
        JsonObject acctObject = new JsonObject();
        acctObject.addProperty("zone_flag", zoneFlag);
        acctObject.addProperty("is_acc_object_group", 0);
        JsonObject data = new JsonObject();
        data.add("node_map", nodeMap);
        data.add("acct_object", acctObject);
        server.sendJson(exchange, 200, data);
    }

    /** The game's routes through the zone's nodes, encrypted; "status":-2 when the client holds this version already. */
    private void splitFlow(HttpExchange exchange, JsonObject params) throws IOException {
        if (signedIn(exchange) == null) {
            return;
        }
        String flag = params.has("split_flow_flag") ? params.get("split_flow_flag").getAsString() : "";
        String[] ids = flag.split("-");
        JsonObject zoneParams = new JsonObject();
        zoneParams.addProperty("app_no", params.has("app_no") ? params.get("app_no").getAsString() : "");
        zoneParams.addProperty("accelerate_object_no", ids.length == 2 ? ids[1] : "");
        JsonObject zone = zone(exchange, zoneParams);
        if (zone == null) {
            return;
        }
        JsonArray routes = new JsonArray();
        for (JsonElement element : zone.getAsJsonArray("nodes")) {
            JsonObject node = element.getAsJsonObject();
            JsonObject route = new JsonObject();
            route.addProperty("ip", node.get("ip").getAsString());
            route.addProperty("mask", 32);
            route.addProperty("proc", node.get("protocol").getAsString());
            routes.add(route);
        }
        JsonObject divert = new JsonObject();
        divert.addProperty("split_flow_flag", flag);
        divert.add("route", routes);
        String content = divert.toString();
        String version = Integer.toHexString(content.hashCode());
        JsonObject answer = new JsonObject();
        if (version.equals(params.has("conf_version") ? params.get("conf_version").getAsString() : null)) {
            answer.addProperty("status", -2);
        } else {
            JsonObject keys = server.catalogue().getAsJsonObject("split_flow");
            answer.addProperty("status", 0);
            answer.addProperty("conf_version", version);
            answer.addProperty("split_flow", encrypt(keys.get("key").getAsString(), keys.get("iv").getAsString(), content));
        }
        server.sendJson(exchange, 200, answer);
    }

    /**
     * The multi-link zone's entry addresses for the client's ICMP probe: "node_list" encrypted with the
     * catalogue's "multi_hop" key (the SDK's commonAesDesKey), "ping_ips" plainly for the ping tool.
     */
    private void multiLinkHopNodes(HttpExchange exchange, JsonObject params) throws IOException {
        JsonObject zone = multiLinkZone(exchange, params);
        if (zone == null) {
            return;
        }
        JsonArray list = new JsonArray();
        JsonArray ips = new JsonArray();
        for (JsonElement element : zone.getAsJsonArray("nodes")) {
            JsonObject node = element.getAsJsonObject();
            if (node.has("entry") && !ips.contains(node.get("ip"))) {
                JsonObject ip = new JsonObject();
                ip.add("ip", node.get("ip"));
                list.add(ip);
                ips.add(node.get("ip"));
            }
        }
        String key = server.catalogue().getAsJsonObject("multi_hop").get("key").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("node_list", encrypt(key, key, list.toString()));
        answer.add("ping_ips", ips);
        server.sendJson(exchange, 200, answer);
    }

    /**
     * Per area of the zone (its nodes' "area"), the shortest path from the client through the zone's
     * node links ("links": node id -> ms) to the area's node, one path per entry node, shortest first;
     * the client's leg to an entry is the delay it measured for the entry's address (crypto_delay_info,
     * encrypted like node_list; 0 where it sent none). Areas with the shortest path first, encrypted.
     */
    private void shortestPaths(HttpExchange exchange, JsonObject params) throws IOException {
        JsonObject zone = multiLinkZone(exchange, params);
        if (zone == null) {
            return;
        }
        String key = server.catalogue().getAsJsonObject("multi_hop").get("key").getAsString();
        Map<String, Double> measured = new HashMap<>();
        if (params.has("crypto_delay_info")) {
            for (JsonElement e : JsonParser.parseString(
                    decrypt(key, params.get("crypto_delay_info").getAsString())).getAsJsonArray()) {
                JsonObject m = e.getAsJsonObject();
                if (m.has("ip") && m.has("delay")) {
                    measured.put(m.get("ip").getAsString(), m.get("delay").getAsDouble());
                }
            }
        }
        Map<String, JsonObject> nodes = new LinkedHashMap<>();
        for (JsonElement element : zone.getAsJsonArray("nodes")) {
            nodes.put(element.getAsJsonObject().get("node_id").getAsString(), element.getAsJsonObject());
        }
        Map<String, List<JsonObject>> areas = new LinkedHashMap<>();
        for (JsonObject entry : nodes.values()) {
            if (!entry.has("entry")) {
                continue;
            }
            // Dijkstra from this entry over the links
            Map<String, Double> dist = new HashMap<>();
            Map<String, String> previous = new HashMap<>();
            Set<String> done = new HashSet<>();
            dist.put(entry.get("node_id").getAsString(), measured.getOrDefault(entry.get("ip").getAsString(), 0.0));
            while (true) {
                String u = null;
                for (Map.Entry<String, Double> d : dist.entrySet()) {
                    if (!done.contains(d.getKey()) && (u == null || d.getValue() < dist.get(u))) {
                        u = d.getKey();
                    }
                }
                if (u == null) {
                    break;
                }
                done.add(u);
                JsonObject links = nodes.get(u).has("links") ? nodes.get(u).getAsJsonObject("links") : new JsonObject();
                for (Map.Entry<String, JsonElement> link : links.entrySet()) {
                    double d = dist.get(u) + link.getValue().getAsDouble();
                    if (nodes.containsKey(link.getKey()) && d < dist.getOrDefault(link.getKey(), Double.MAX_VALUE)) {
                        dist.put(link.getKey(), d);
                        previous.put(link.getKey(), u);
                    }
                }
            }
            for (String reached : done) {
                JsonObject exit = nodes.get(reached);
                if (!exit.has("area")) {
                    continue;
                }
                LinkedList<JsonObject> hops = new LinkedList<>();
                for (String at = reached; at != null; at = previous.get(at)) {
                    hops.addFirst(nodes.get(at));
                }
                JsonArray path = new JsonArray();
                JsonArray des = new JsonArray();
                for (JsonObject hop : hops) {
                    JsonObject p = new JsonObject();
                    JsonArray ports = new JsonArray();
                    ports.add(hop.get("port"));
                    p.add("ip", hop.get("ip"));
                    p.add("tcp_port", ports);
                    p.add("udp_port", ports);
                    path.add(p);
                    des.add(dist.get(hop.get("node_id").getAsString()));
                }
                JsonObject out = new JsonObject();
                out.add("id", entry.get("node_id"));
                out.add("host_name", entry.get("name"));
                out.add("publicip", entry.get("ip"));
                out.add("support_protocol", entry.get("support_protocol"));
                out.add("udping_port", entry.get("port"));
                out.addProperty("delay", dist.get(reached));
                out.add("des", des);
                out.add("path", path);
                out.addProperty("is_multilink_node", true);
                areas.computeIfAbsent(exit.get("area").getAsString(), a -> new ArrayList<>()).add(out);
            }
        }
        Comparator<JsonObject> byDelay = Comparator.comparingDouble(n -> n.get("delay").getAsDouble());
        areas.values().forEach(list -> list.sort(byDelay));
        JsonArray result = new JsonArray();
        areas.entrySet().stream()
                .sorted(Comparator.comparing(a -> a.getValue().get(0), byDelay))
                .forEach(a -> {
                    JsonObject area = new JsonObject();
                    area.addProperty("area", a.getKey());
                    area.addProperty("split_flow_flag", params.get("game_id").getAsString() + "-" + zone.get("zone_id").getAsInt());
                    JsonArray list = new JsonArray();
                    a.getValue().forEach(list::add);
                    area.add("nodes", list);
                    result.add(area);
                });
        JsonObject answer = new JsonObject();
        answer.addProperty("area_nodes", encrypt(key, key, result.toString()));
        server.sendJson(exchange, 200, answer);
    }

    /** The zone game_id / zone_id name when it is a multi-link zone, or null after answering 404. */
    private JsonObject multiLinkZone(HttpExchange exchange, JsonObject params) throws IOException {
        JsonObject zoneParams = new JsonObject();
        zoneParams.add("app_no", params.get("game_id"));
        zoneParams.add("accelerate_object_no", params.get("zone_id"));
        JsonObject zone = zone(exchange, zoneParams);
        if (zone != null && !zone.has("multilink")) {
            server.sendJson(exchange, 404, sdkFailure(2007, "zone " + zone.get("name").getAsString() + " is not multi-link"));
            return null;
        }
        return zone;
    }

    /** The account of the request's Login-Credential, or null after answering 401. */
    private BackendServer.Account signedIn(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("Login-Credential");
        BackendServer.Account account = token == null || token.isEmpty() ? null : server.accountsByToken.get(token);
        if (account == null) {
            server.sendJson(exchange, 401, sdkFailure(401, "login expired, please sign in again"));
        }
        return account;
    }

    /** The catalogue zone app_no / accelerate_object_no name, or null after answering 404. */
    private JsonObject zone(HttpExchange exchange, JsonObject params) throws IOException {
        JsonObject game = null;
        try {
            game = server.findGame(Integer.parseInt(params.get("app_no").getAsString()));
        } catch (RuntimeException e) {
            // no or no numeric game id: not found below
        }
        if (game == null) {
            server.sendJson(exchange, 404, sdkFailure(2004, "game not found"));
            return null;
        }
        String zoneId = params.has("accelerate_object_no") ? params.get("accelerate_object_no").getAsString() : "";
        for (JsonElement element : game.getAsJsonArray("zones")) {
            if (element.getAsJsonObject().get("zone_id").getAsString().equals(zoneId)) {
                return element.getAsJsonObject();
            }
        }
        server.sendJson(exchange, 404, sdkFailure(2005, "zone not found"));
        return null;
    }

    private static JsonObject sdkFailure(int code, String msg) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("error_code", code);
        envelope.addProperty("error_msg", msg);
        return envelope;
    }

    /** AES/CBC/PKCS5Padding, key and iv cut or zero-padded to 16 bytes, Base64: as the SDK's AesDecryptor reads it. */
    private static String encrypt(String key, String iv, String text) {
        return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, key, iv, text.getBytes(StandardCharsets.UTF_8)));
    }

    /** What the SDK's AesDecryptor.encrypt(key, text) sent (the iv is the key). */
    private static String decrypt(String key, String text) {
        return new String(crypt(Cipher.DECRYPT_MODE, key, key, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static byte[] crypt(int mode, String key, String iv, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode,
                    new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"),
                    new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
