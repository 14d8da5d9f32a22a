// Stand-in for the app backend's game-library APIs (games by tag, download detail, the game file, package list, client advertisements, CDK search); part of the backend stand-in.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melbezo.mobile.acclerater.tool.CipherHelper;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves the catalogue's games in the form the app parses (GameListBean.Game: en_name, app_name,
 * zone_info ...), grouped into tags by the games' "tags" (the game list, search and detail answers
 * carry the same form as "games" / "data"); the download detail of a game with its
 * address encoded the way the app decodes it (CipherHelper, keyed by the game id); the game file
 * itself, a small APK-like zip; the games' package names for the install scan; the catalogue's "advertisements" of the asked-for games and types; and the CDK codes listed under "cdks" in the
 * catalogue (search only: exchanging a code is not offered, so no code grants anything).
 */
final class LibraryEndpoints {

    static final String BY_TAG = "/api/common_bll/v1/games/mobile_game_list/filter/by_tag";
    static final String DOWNLOAD_DETAIL = "/api/common_bll/v1/game/app_download_detail/";
    static final String GAME_FILE = "/files/game/";
    static final String ADS = "/api/common_bll/v3/client_advertisements";
    static final String CDK_SEARCH = "/api/award_center_service/v2/cdk/search";
    static final String PACKAGES = "/api/common_bll/v1/games/mobile_package_list";

    private final BackendServer server;

    LibraryEndpoints(BackendServer server) {
        this.server = server;
    }

    boolean handle(HttpExchange exchange, String method, String path, Map<String, String> query) throws IOException {
        if (!"GET".equals(method)) {
            return false;
        }
        if (path.equals(BY_TAG)) {
            byTag(exchange, query);
        } else if (path.startsWith(DOWNLOAD_DETAIL)) {
            downloadDetail(exchange, path.substring(DOWNLOAD_DETAIL.length()));
        } else if (path.startsWith(GAME_FILE) && path.endsWith(".apk")) {
            gameFile(exchange, path.substring(GAME_FILE.length(), path.length() - ".apk".length()));
        } else if (path.equals(ADS)) {
            ads(exchange, query.getOrDefault("game_ids", ""), query.getOrDefault("client_advertise_types", ""));
        } else if (path.equals(PACKAGES)) {
            packages(exchange);
        } else if (path.equals(CDK_SEARCH)) {
            cdkSearch(exchange, query.getOrDefault("cdk_key", ""));
        } else {
            return false;
        }
        return true;
    }

    /** The catalogue's advertisements of the asked-for game ids and types, grouped per game and type (ClientAdDataV3Bean). */
    private void ads(HttpExchange exchange, String gameIds, String types) throws IOException {
        List<String> askedTypes = Arrays.asList(types.split(","));
        JsonArray games = new JsonArray();
        for (String id : gameIds.split(",")) {
            JsonArray advData = new JsonArray();
            for (String type : askedTypes) {
                JsonArray list = new JsonArray();
                if (server.catalogue.has("advertisements")) {
                    for (JsonElement element : server.catalogue.getAsJsonArray("advertisements")) {
                        JsonObject ad = element.getAsJsonObject();
                        if (ad.get("adv_type").getAsString().equals(type) && ad.get("game_id").getAsString().equals(id.trim())) {
                            list.add(ad);
                        }
                    }
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("adv_type", type);
                entry.add("adv_list", list);
                advData.add(entry);
            }
            JsonObject game = new JsonObject();
            game.addProperty("game_id", id.trim());
            game.add("adv_data", advData);
            games.add(game);
        }
        JsonObject data = new JsonObject();
        data.add("data", games);
        server.sendJson(exchange, 200, server.success(data));
    }

    /** A catalogue game as the app's GameListBean.Game. */
    static JsonObject appGame(JsonObject game) {
        JsonObject g = new JsonObject();
        g.addProperty("game_id", game.get("game_id").getAsInt());
        g.addProperty("en_name", game.get("name").getAsString());
        g.addProperty("cn_name", game.get("name").getAsString());
        g.addProperty("app_name", game.get("package_name").getAsString());
        g.addProperty("app_type", "android");
        g.addProperty("game_icon", game.has("icon") ? game.get("icon").getAsString() : "");
        // status 2: a store game whose button follows its install and download state
        g.addProperty("game_status", 2);
        g.addProperty("game_download_status", 1);
        g.addProperty("game_update_status", 0);
        g.addProperty("game_version", "1.0.0");
        g.addProperty("game_version_code_int", 1);
        JsonArray zones = new JsonArray();
        if (game.has("zones")) {
            for (JsonElement element : game.getAsJsonArray("zones")) {
                JsonObject zone = element.getAsJsonObject();
                JsonObject z = new JsonObject();
                z.addProperty("zone_id", zone.get("zone_id").getAsInt());
                z.addProperty("name", zone.get("name").getAsString());
                z.addProperty("en_name", zone.get("name").getAsString());
                zones.add(z);
            }
        }
        g.add("zone_info", zones);
        return g;
    }

    /** Catalogue games as the app's games (the "games" of GameListBean). */
    static JsonArray appGames(JsonArray catalogueGames) {
        JsonArray games = new JsonArray();
        for (JsonElement element : catalogueGames) {
            games.add(appGame(element.getAsJsonObject()));
        }
        return games;
    }

    /** The distinct tags of the catalogue's games, in the order they first appear. */
    private List<String> tags() {
        List<String> tags = new ArrayList<>();
        for (JsonElement element : server.games()) {
            JsonObject game = element.getAsJsonObject();
            if (game.has("tags")) {
                for (JsonElement tag : game.getAsJsonArray("tags")) {
                    if (!tags.contains(tag.getAsString())) {
                        tags.add(tag.getAsString());
                    }
                }
            }
        }
        return tags;
    }

    /**
     * All tags (id = position + 1); the asked-for tag, or the first for tag_id -1, is selected and
     * carries its page of games.
     */
    private void byTag(HttpExchange exchange, Map<String, String> query) throws IOException {
        int tagId;
        int page;
        int pageSize;
        try {
            tagId = Integer.parseInt(query.getOrDefault("tag_id", "-1"));
            page = Integer.parseInt(query.getOrDefault("page", "1"));
            pageSize = Integer.parseInt(query.getOrDefault("page_size", "20"));
        } catch (NumberFormatException e) {
            server.sendJson(exchange, 200, server.failure(1001, "bad tag_id, page or page_size"));
            return;
        }
        List<String> tags = tags();
        if (tagId == -1 && !tags.isEmpty()) {
            tagId = 1;
        }
        if (tagId < 1 || tagId > tags.size() || page < 1 || pageSize < 1) {
            server.sendJson(exchange, 200, server.failure(1001, "no such tag or page"));
            return;
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < tags.size(); i++) {
            JsonObject tag = new JsonObject();
            tag.addProperty("tag_id", i + 1);
            tag.addProperty("tag_name", tags.get(i));
            tag.addProperty("tag_type", 0);
            tag.addProperty("tag_icon", "");
            tag.addProperty("is_selected", i + 1 == tagId ? 1 : 0);
            if (i + 1 == tagId) {
                List<JsonObject> games = new ArrayList<>();
                for (JsonElement element : server.games()) {
                    JsonObject game = element.getAsJsonObject();
                    if (game.has("tags") && game.getAsJsonArray("tags").contains(new com.google.gson.JsonPrimitive(tags.get(i)))) {
                        games.add(appGame(game));
                    }
                }
                JsonArray selected = new JsonArray();
                for (int k = (page - 1) * pageSize; k < Math.min(games.size(), page * pageSize); k++) {
                    selected.add(games.get(k));
                }
                tag.add("selected_tag_games", selected);
                tag.addProperty("now_page", page);
                tag.addProperty("total_count", games.size());
                tag.addProperty("total_page", (games.size() + pageSize - 1) / pageSize);
            }
            list.add(tag);
        }
        JsonObject data = new JsonObject();
        data.add("tag_list", list);
        server.sendJson(exchange, 200, server.success(data));
    }

    private JsonObject gameOf(String id) {
        try {
            return server.findGame(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The download detail; download_addr points at this server's game file, encoded with the game id. */
    private void downloadDetail(HttpExchange exchange, String id) throws IOException {
        JsonObject game = gameOf(id);
        if (game == null && server.space.downloadDetail(exchange, id)) {
            return;
        }
        if (game == null) {
            server.sendJson(exchange, 200, server.failure(2004, "game " + id + " not found"));
            return;
        }
        int gameId = game.get("game_id").getAsInt();
        String url = "http://127.0.0.1:" + server.port() + GAME_FILE + gameId + ".apk";
        JsonObject detail = new JsonObject();
        detail.addProperty("game_id", gameId);
        detail.addProperty("app_name", game.get("package_name").getAsString());
        detail.addProperty("app_type", "android");
        detail.addProperty("cn_name", game.get("name").getAsString());
        detail.addProperty("game_icon", game.has("icon") ? game.get("icon").getAsString() : "");
        detail.addProperty("download_addr", CipherHelper.Companion.getInstance().encrypt(String.valueOf(gameId), url));
        detail.addProperty("download_type", 1);
        detail.addProperty("game_download_status", 1);
        detail.addProperty("game_update_status", 0);
        detail.addProperty("game_file_size", ((gameFileBytes(gameId).length + 1023) / 1024) + "KB");
        detail.addProperty("game_version", "1.0.0");
        detail.addProperty("game_version_code", 1);
        detail.addProperty("update_logs", "");
        detail.addProperty("national_game", 0);
        detail.addProperty("is_config_limit", 0);
        detail.addProperty("need_popup", 0);
        JsonObject data = new JsonObject();
        data.addProperty("timestamp", (int) (System.currentTimeMillis() / 1000));
        data.add("download_detail", detail);
        server.sendJson(exchange, 200, server.success(data));
    }

    /** A small zip shaped like an APK: a manifest naming the game's package and a dex placeholder. */
    static byte[] gameFileBytes(int gameId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"game." + gameId + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[2048]);
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private void gameFile(HttpExchange exchange, String id) throws IOException {
        JsonObject game = gameOf(id);
        if (game == null) {
            server.sendJson(exchange, 404, server.failure(404, "no such file"));
            return;
        }
        byte[] bytes = gameFileBytes(game.get("game_id").getAsInt());
        exchange.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Every catalogue game's package, which the scan probes for when it may not list installed apps. */
    private void packages(HttpExchange exchange) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement element : server.games()) {
            JsonObject game = element.getAsJsonObject();
            JsonObject p = new JsonObject();
            p.addProperty("game_id", game.get("game_id").getAsInt());
            p.addProperty("package_name", game.get("package_name").getAsString());
            p.add("other_package_name_list", new JsonArray());
            p.add("login_package_name_list", new JsonArray());
            list.add(p);
        }
        JsonObject data = new JsonObject();
        data.add("game_package_list", list);
        server.sendJson(exchange, 200, server.success(data));
    }

    /** The awards of a catalogue CDK code; an unknown code is a failure. */
    private void cdkSearch(HttpExchange exchange, String key) throws IOException {
        JsonObject cdks = server.catalogue().has("cdks") ? server.catalogue().getAsJsonObject("cdks") : new JsonObject();
        if (key.isEmpty() || !cdks.has(key)) {
            server.sendJson(exchange, 200, server.failure(4004, "no such code"));
            return;
        }
        JsonObject data = new JsonObject();
        data.add("award_list", cdks.getAsJsonArray(key).deepCopy());
        server.sendJson(exchange, 200, server.success(data));
    }
}
