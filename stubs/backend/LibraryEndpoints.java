// Stand-in for the app backend's game-library APIs (games by tag, download detail, the game file, package list, client advertisements, CDK search); part of the backend stand-in.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melbezo.mobile.acclerater.tool.CipherHelper;
import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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
    /**
     * The game files are served from a plain socket: the HttpServer names its length header
     * "Content-length", and the app's downloader (Aria) reads the length only as "Content-Length";
     * it also asks for byte ranges, and keeps a file whole only from a server that answers them.
     */
    private ServerSocket files;

    LibraryEndpoints(BackendServer server) {
        this.server = server;
    }

    /** The port of the game-file socket, opened on first use. */
    synchronized int filePort() throws IOException {
        if (files == null) {
            ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            files = socket;
            Thread accept = new Thread(() -> {
                while (!socket.isClosed()) {
                    try {
                        Socket client = socket.accept();
                        new Thread(() -> serveFile(client), "game-file").start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "game-files");
            accept.setDaemon(true);
            accept.start();
        }
        return files.getLocalPort();
    }

    synchronized void stop() throws IOException {
        if (files != null) {
            files.close();
        }
    }

    /** One GET or HEAD of a game file (or a file the space's answers point to) on the plain socket, whole or the one byte range asked for, with its exact length. */
    private void serveFile(Socket client) {
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            String range = null;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("range: bytes=")) {
                    range = line.substring("range: bytes=".length()).trim();
                }
            }
            String path = request.length > 1 ? URI.create(request[1]).getPath() : "";
            JsonObject game = path.startsWith(GAME_FILE) && path.endsWith(".apk")
                    ? gameOf(path.substring(GAME_FILE.length(), path.length() - ".apk".length())) : null;
            byte[] file = game != null ? gameFileBytes(game.get("game_id").getAsInt(), game.get("package_name").getAsString())
                    : server.space.stored(path);
            String status = file == null ? "404 Not Found" : "200 OK";
            String contentRange = "";
            byte[] body = file == null ? new byte[0] : file;
            if (file != null && range != null && range.matches("\\d+-\\d*")) {
                int from = Integer.parseInt(range.substring(0, range.indexOf('-')));
                String end = range.substring(range.indexOf('-') + 1);
                int to = end.isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(end), file.length - 1);
                body = Arrays.copyOfRange(file, Math.min(from, to + 1), to + 1);
                status = "206 Partial Content";
                contentRange = "\r\nContent-Range: bytes " + from + "-" + to + "/" + file.length;
            }
            String head = "HTTP/1.1 " + status + contentRange
                    + "\r\nContent-Type: application/vnd.android.package-archive\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n";
            OutputStream out = s.getOutputStream();
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(request[0])) {
                out.write(body);
            }
            out.flush();
        } catch (IOException | IllegalArgumentException e) {
            // a broken request gets no answer
        }
    }

    boolean handle(HttpExchange exchange, String method, String path, Map<String, String> query) throws IOException {
        if (!"GET".equals(method)) {
            return false;
        }
        if (path.equals(BY_TAG)) {
            byTag(exchange, query);
        } else if (path.startsWith(DOWNLOAD_DETAIL)) {
            downloadDetail(exchange, path.substring(DOWNLOAD_DETAIL.length()));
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
                if (zone.has("multilink")) {
                    z.add("multilink", zone.get("multilink"));
                }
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

    /** The download detail; download_addr points at the game file on the file socket, encoded with the game id. */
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
        String url = "http://127.0.0.1:" + filePort() + GAME_FILE + gameId + ".apk";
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
        detail.addProperty("game_file_size", ((gameFileBytes(gameId, game.get("package_name").getAsString()).length + 1023) / 1024) + "KB");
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

    /** A small zip shaped like an APK: a compiled manifest naming the game's package and a dex placeholder. */
    static byte[] gameFileBytes(int gameId, String packageName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(binaryManifest(packageName));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(("game " + gameId).getBytes(StandardCharsets.UTF_8));
            zip.write(new byte[2048]);
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A binary XML manifest, as in a built APK: <manifest xmlns:android=... package="packageName"/>. */
    private static byte[] binaryManifest(String packageName) {
        String[] strings = {"manifest", "package", "android", "http://schemas.android.com/apk/res/android", packageName};
        ByteBuffer data = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        int[] offsets = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            offsets[i] = data.position();
            data.putShort((short) strings[i].length());
            for (char c : strings[i].toCharArray()) {
                data.putChar(c);
            }
            data.putShort((short) 0);
        }
        while (data.position() % 4 != 0) {
            data.put((byte) 0);
        }
        int poolSize = 28 + 4 * strings.length + data.position();
        int total = 8 + poolSize + 24 + 56 + 24 + 24;
        ByteBuffer b = ByteBuffer.allocate(total).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0x0003).putShort((short) 8).putInt(total);
        // string pool (UTF-16)
        b.putShort((short) 0x0001).putShort((short) 28).putInt(poolSize)
                .putInt(strings.length).putInt(0).putInt(0).putInt(28 + 4 * strings.length).putInt(0);
        for (int offset : offsets) {
            b.putInt(offset);
        }
        b.put(data.array(), 0, data.position());
        // namespace start, <manifest package=...>, </manifest>, namespace end
        b.putShort((short) 0x0100).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(2).putInt(3);
        b.putShort((short) 0x0102).putShort((short) 16).putInt(56).putInt(1).putInt(-1)
                .putInt(-1).putInt(0).putShort((short) 20).putShort((short) 20).putShort((short) 1)
                .putShort((short) 0).putShort((short) 0).putShort((short) 0);
        b.putInt(-1).putInt(1).putInt(4).putShort((short) 8).put((byte) 0).put((byte) 0x03).putInt(4);
        b.putShort((short) 0x0103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(0);
        b.putShort((short) 0x0101).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(2).putInt(3);
        return b.array();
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
