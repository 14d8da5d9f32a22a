// Stand-in for the app backend's virtual-space APIs (space game list and its games' download detail, Google-suite plugin config, entry config, game hook pre-check and detail, translation dictionary) and the files they point to; part of the backend stand-in.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.melbezo.mobile.acclerater.tool.CipherHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves the "virtual_space" part of the catalogue: the games offered for the space (in the app's
 * game fields), the Google-suite packages, and per game the hook tools, its hook/resource zips and
 * its translation dictionary. The zips and the dictionary are built from the catalogue (a small
 * config file per tool), so their md5 and size are known; each suite package's file is made as the
 * library makes a game's (a package with its package name).
 */
final class SpaceEndpoints {

    private final BackendServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    SpaceEndpoints(BackendServer server) {
        this.server = server;
    }

    boolean handle(HttpExchange exchange, String method, String path, JsonObject params) throws IOException {
        JsonObject space = server.catalogue.has("virtual_space") ? server.catalogue.getAsJsonObject("virtual_space") : new JsonObject();
        switch (path) {
            case "/api/common_bll/v1/game/virtual_space/list": {
                JsonArray games = array(space, "games");
                // listed as the library lists its games: on sale (game_status 2)
                for (JsonElement g : games) g.getAsJsonObject().addProperty("game_status", 2);
                JsonObject data = new JsonObject();
                data.add("game_list", games);
                server.sendJson(exchange, 200, server.success(data));
                return true;
            }
            case "/api/common_bll/v1/virtual_space/plugin_config": {
                JsonObject data = new JsonObject();
                JsonArray suite = new JsonArray();
                for (JsonElement e : array(space, "google_suite")) {
                    JsonObject item = e.getAsJsonObject().deepCopy();
                    String packageName = item.get("package_name").getAsString();
                    file("suite/" + packageName + ".apk", () -> LibraryEndpoints.gameFileBytes(0, packageName));
                    item.addProperty("download_url", base(exchange) + "/files/suite/" + packageName + ".apk");
                    suite.add(item);
                }
                data.add("data", suite);
                server.sendJson(exchange, 200, server.success(data));
                return true;
            }
            case "/api/common_bll/v1/virtual_space/channel_config": {
                JsonObject data = new JsonObject();
                // open when the catalogue's "is_open" is 1
                data.addProperty("is_open", space.has("is_open") ? space.get("is_open").getAsInt() : 0);
                data.addProperty("google_account_show", "1");
                server.sendJson(exchange, 200, server.success(data));
                return true;
            }
            case "/api/common_bll/v2/game_hook/pre_check": {
                JsonArray confs = new JsonArray();
                for (String id : string(params, "game_ids").split(",")) {
                    JsonObject hook = hook(space, id.trim());
                    if (hook == null) continue;
                    JsonObject conf = new JsonObject();
                    conf.addProperty("game_id", Integer.parseInt(id.trim()));
                    conf.addProperty("id", Integer.parseInt(id.trim()));
                    conf.addProperty("title", hook.get("title").getAsString());
                    conf.addProperty("member_pay_limit", "FREE");
                    JsonArray tools = new JsonArray();
                    for (JsonElement t : hook.getAsJsonArray("tools")) {
                        JsonObject tool = t.getAsJsonObject().deepCopy();
                        tool.addProperty("is_enable", 1);
                        tool.addProperty("hook_is_enable", 1);
                        if (tool.has("support_lans")) {
                            JsonObject custom = new JsonObject();
                            custom.add("support_lans", tool.remove("support_lans"));
                            tool.addProperty("custom_params", custom.toString());
                        }
                        tools.add(tool);
                    }
                    conf.add("game_hook_conf_data", tools);
                    confs.add(conf);
                }
                JsonObject data = new JsonObject();
                data.add("hook_conf_data", confs);
                sendString(exchange, data);
                return true;
            }
            case "/api/common_bll/v1/game_hook/detail": {
                String id = string(params, "game_id");
                JsonObject hook = hook(space, id);
                if (hook == null) {
                    server.sendJson(exchange, 200, server.failure(4004, "no hook for game " + id));
                    return true;
                }
                byte[] hookZip = file("hook/" + id + ".zip", () -> zip("hook.json", hook.getAsJsonArray("tools").toString()));
                byte[] resZip = file("res/" + id + ".zip", () -> zip("resource.json", hook.get("title").toString()));
                JsonObject hookData = fileData(base(exchange) + "/files/hook/" + id + ".zip", hookZip);
                hookData.addProperty("custom_params", "{}");
                JsonObject transData = fileData(base(exchange) + "/files/res/" + id + ".zip", resZip);
                transData.addProperty("game_id", id);
                transData.addProperty("update_at", "1");
                JsonObject data = new JsonObject();
                data.add("hook_file_data", hookData);
                data.add("trans_file_data", transData);
                sendString(exchange, data);
                return true;
            }
            case "/api/translate_bff/v1/check_support_game_config": {
                JsonArray results = new JsonArray();
                for (JsonElement scan : params.has("scan_infos") ? params.getAsJsonArray("scan_infos") : new JsonArray()) {
                    String id = scan.getAsJsonObject().get("game_id").getAsString();
                    JsonObject r = new JsonObject();
                    r.addProperty("game_id", id);
                    r.addProperty("exist", hook(space, id) != null);
                    results.add(r);
                }
                JsonObject data = new JsonObject();
                data.add("scan_info_results", results);
                server.sendJson(exchange, 200, server.success(data));
                return true;
            }
            case "/api/translate_bff/v1/vocabulary_url": {
                String id = string(params, "game_id");
                if (hook(space, id) == null) {
                    server.sendJson(exchange, 200, server.failure(4004, "no dictionary for game " + id));
                    return true;
                }
                String lan = string(params, "target_lan");
                file("dict/" + id + "_" + lan + ".dict", () -> ("# dictionary of game " + id + " into " + lan + "\n").getBytes(StandardCharsets.UTF_8));
                JsonObject data = new JsonObject();
                data.addProperty("url", base(exchange) + "/files/dict/" + id + "_" + lan + ".dict");
                data.addProperty("update_time", "1");
                sendString(exchange, data);
                return true;
            }
            default:
                break;
        }
        if ("GET".equals(method) && path.startsWith("/files/")) {
            String name = path.substring("/files/".length());
            byte[] content = files.get(name);
            if (content == null) {
                server.sendJson(exchange, 404, server.failure(404, "no such file: " + name));
                return true;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
            return true;
        }
        return false;
    }

    /** The download detail of a space game (asked by its id without the space offset), its APK of the game's package on the game-file socket; false when [id] names none. */
    boolean downloadDetail(HttpExchange exchange, String id) throws IOException {
        JsonObject space = server.catalogue.has("virtual_space") ? server.catalogue.getAsJsonObject("virtual_space") : new JsonObject();
        for (JsonElement e : array(space, "games")) {
            JsonObject game = e.getAsJsonObject();
            if (!game.get("game_id").getAsString().equals(id)) continue;
            int gameId = game.get("game_id").getAsInt();
            byte[] apk = file("space/" + gameId + ".apk", () -> LibraryEndpoints.gameFileBytes(gameId, game.get("app_name").getAsString()));
            JsonObject detail = new JsonObject();
            detail.addProperty("game_id", gameId);
            detail.addProperty("app_name", game.get("app_name").getAsString());
            detail.addProperty("app_type", "android");
            detail.addProperty("cn_name", game.get("cn_name").getAsString());
            detail.addProperty("download_addr", CipherHelper.Companion.getInstance().encrypt(id, "http://127.0.0.1:" + server.library.filePort() + "/files/space/" + gameId + ".apk"));
            detail.addProperty("download_type", 1);
            detail.addProperty("game_download_status", game.get("game_download_status").getAsInt());
            detail.addProperty("game_update_status", 0);
            detail.addProperty("game_file_size", ((apk.length + 1023) / 1024) + "KB");
            detail.addProperty("game_version", game.get("game_version").getAsString());
            detail.addProperty("game_version_code", game.get("game_version_code_int").getAsInt());
            detail.addProperty("need_popup", 0);
            JsonObject data = new JsonObject();
            data.addProperty("timestamp", (int) (System.currentTimeMillis() / 1000));
            data.add("download_detail", detail);
            server.sendJson(exchange, 200, server.success(data));
            return true;
        }
        return false;
    }

    /** The stored file at [path] ("/files/<name>"), which the game-file socket serves as it serves the library's; null when none. */
    byte[] stored(String path) {
        return path.startsWith("/files/") ? files.get(path.substring("/files/".length())) : null;
    }

    // The app reads these answers' data as a JSON string
    private void sendString(HttpExchange exchange, JsonObject data) throws IOException {
        server.sendJson(exchange, 200, server.success(new JsonPrimitive(data.toString())));
    }

    private static JsonArray array(JsonObject space, String key) {
        return space.has(key) ? space.getAsJsonArray(key).deepCopy() : new JsonArray();
    }

    private static JsonObject hook(JsonObject space, String gameId) {
        JsonObject hooks = space.has("hooks") ? space.getAsJsonObject("hooks") : new JsonObject();
        return hooks.has(gameId) ? hooks.getAsJsonObject(gameId) : null;
    }

    private static String string(JsonObject params, String key) {
        JsonElement v = params.get(key);
        return v != null && v.isJsonPrimitive() ? v.getAsString() : "";
    }

    private static String base(HttpExchange exchange) {
        return "http://127.0.0.1:" + exchange.getLocalAddress().getPort();
    }

    private interface Maker {
        byte[] make() throws IOException;
    }

    private byte[] file(String name, Maker maker) throws IOException {
        byte[] content = files.get(name);
        if (content == null) {
            content = maker.make();
            files.put(name, content);
        }
        return content;
    }

    private static byte[] zip(String entry, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static JsonObject fileData(String url, byte[] content) {
        JsonObject data = new JsonObject();
        data.addProperty("file_address", url);
        data.addProperty("file_md5", md5(content));
        data.addProperty("file_size", content.length);
        data.addProperty("id", url.hashCode() & 0x7fffffff);
        return data;
    }

    private static String md5(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
