// Stand-in for the app's own backend API (tj/ApiService through QyNetRequester, the acceleration SDK through QyReqRequester, the log upload): a small HTTP server on 127.0.0.1.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps the accounts, tokens and uploads it is sent, serves the game catalogue (games, zones,
 * nodes) from its data file, and answers in the envelopes the requesters parse: QyNetRequester's
 * {"status":0,"msg":...,"data":...} and, for the SDK, failures as {"error_code":...,"error_msg":...}.
 * It never makes an account VIP or a trial active by itself: a new account has none.
 * Start: {@code java -cp <classes:gson> backend.BackendServer [port] [catalogue.json]} (see README).
 */
public final class BackendServer {

    public static final int DEFAULT_PORT = 18089;
    public static final String DEFAULT_DATA_FILE = "stubs/backend/catalogue.json";

    /** One account the server was sent (register or guest login). */
    public static final class Account {
        final long memberId;
        final String account;
        final String passwordHash;
        final boolean guest;
        final String deviceId;
        /** The end (epoch seconds) of the member's subscription: the stand-in sells none, only a test's own call sets it. */
        volatile long subscriptionEnd;

        Account(long memberId, String account, String passwordHash, boolean guest, String deviceId) {
            this.memberId = memberId;
            this.account = account;
            this.passwordHash = passwordHash;
            this.guest = guest;
            this.deviceId = deviceId;
        }
    }

    /** One file uploaded through a multipart POST. */
    public static final class Upload {
        public final String path;
        public final String fileName;
        public final byte[] content;
        public final Map<String, String> fields;
        public final Map<String, String> headers;

        Upload(String path, String fileName, byte[] content, Map<String, String> fields, Map<String, String> headers) {
            this.path = path;
            this.fileName = fileName;
            this.content = content;
            this.fields = fields;
            this.headers = headers;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    // accounts and their tokens outlive a restart of the server in the same process, as a real server's do
    private static final AtomicLong nextMemberId = new AtomicLong(100001);
    private static final Map<String, Account> accountsByName = new ConcurrentHashMap<>();
    static final Map<String, Account> accountsByToken = new ConcurrentHashMap<>();
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());
    final JsonObject catalogue;
    private final HttpServer server;
    final PayEndpoints pay = new PayEndpoints(this);
    public final AccountEndpoints account = new AccountEndpoints(this);
    final LibraryEndpoints library = new LibraryEndpoints(this);
    final SpaceEndpoints space = new SpaceEndpoints(this);
    public final EventEndpoints events = new EventEndpoints(this);
    final AccelerateEndpoints accelerate = new AccelerateEndpoints(this);
    public final ReportEndpoints reports = new ReportEndpoints(this);

    private BackendServer(int port, JsonObject catalogue) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
    }

    /** Starts the server on 127.0.0.1:port with the catalogue read from dataFile. */
    public static BackendServer start(int port, Path dataFile) throws IOException {
        JsonObject catalogue;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            catalogue = JsonParser.parseReader(reader).getAsJsonObject();
        }
        BackendServer backend = new BackendServer(port, catalogue);
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path data = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA_FILE);
        start(port, data);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        try {
            library.stop();
        } catch (IOException e) {
            // the file socket was closed already
        }
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** The ratings and feedback sent to acct_score, oldest first. */
    public List<JsonObject> scores() {
        return account.scores();
    }

    /** The files uploaded so far, oldest first. */
    public List<Upload> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    /** Gives the member signed in with [token] a subscription until [endSeconds] (epoch seconds); only a test calls it. */
    public static void subscribe(String token, long endSeconds) {
        accountsByToken.get(token).subscriptionEnd = endSeconds;
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");

            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                handleUpload(exchange, path, contentType, body);
                return;
            }
            JsonObject params = requestParams(contentType, body, query);

            if (account.handle(exchange, method, path, params)) {
                // answered by the member APIs
            } else if (accelerate.handle(exchange, path, params)) {
                // answered by the acceleration SDK's APIs
            } else if (reports.handle(exchange, path, params)) {
                // answered by the SDK's report APIs
            } else if (library.handle(exchange, method, path, query)) {
                // answered by the game-library APIs
            } else if (events.handle(exchange, method, path, body)) {
                // answered by the analytics APIs
            } else if ("POST".equals(method) && path.equals("/api/common_bll/v1/member/action/register")) {
                register(exchange, params);
            } else if ("POST".equals(method) && path.equals("/api/common_bll/v1/member/action/pwd_login")) {
                passwordLogin(exchange, params);
            } else if ("POST".equals(method) && path.equals("/api/common_bll/v1/guest_login")) {
                guestLogin(exchange, params);
            } else if (path.equals("/api/common_bll/v1/member/detail")
                    || path.equals("/api/common_bll/v2/member/login_status")) {
                memberDetail(exchange);
            } else if ("GET".equals(method) && path.equals("/api/common_bll/v1/games/mobile_game_list")) {
                gameList(exchange, query);
            } else if ("GET".equals(method) && path.equals("/api/common_bll/v1/games/mobile_game_list/search/by_keyword")) {
                searchGames(exchange, query);
            } else if ("GET".equals(method) && path.startsWith("/api/common_bll/v1/games/mobile_game_list/")
                    && path.endsWith("/detail")) {
                gameDetail(exchange, path);
            } else if (path.equals("/api/common_bll/v1/get_ljb_assign_node") || path.equals("/api/client/get_game_cn2_node")) {
                zoneNodes(exchange, params);
            } else if (path.equals("/api/multi_platform_manage_bff/v1/disaster/backup_domain/list")) {
                sendJson(exchange, 200, catalogue.has("backup_domains") ? catalogue.get("backup_domains") : new JsonObject());
            } else if (path.equals("/api/common_bll/v1/client/config")) {
                // the client config as text, which the app parses into its config_params
                sendJson(exchange, 200, success(new JsonPrimitive(catalogue.get("client_config").toString())));
            } else if (path.equals("/api/translate_bff/v1/trans_text")) {
                // no translation engine here: the text comes back as it was sent
                JsonObject result = new JsonObject();
                result.addProperty("result", query.getOrDefault("source_text", ""));
                sendJson(exchange, 200, result);
            } else if (space.handle(exchange, method, path, params)) {
                // answered by the virtual-space APIs and their files
            } else if (pay.handle(exchange, method, path, params)) {
                // answered by the pay APIs
            } else {
                sendJson(exchange, 404, failure(404, "no such api: " + method + " " + path));
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 500, failure(500, "server error: " + e));
        }
    }

    // ------------------------------------------------------------------ accounts

    private void register(HttpExchange exchange, JsonObject params) throws IOException {
        String account = firstString(params, "email", "account", "mobile", "phone");
        String password = firstString(params, "password", "pwd");
        if (account == null || account.isEmpty() || password == null || password.isEmpty()) {
            sendJson(exchange, 200, failure(1001, "account and password are required"));
            return;
        }
        Account created = new Account(nextMemberId.getAndIncrement(), account, hash(password), false, null);
        if (accountsByName.putIfAbsent(account, created) != null) {
            sendJson(exchange, 200, failure(1003, "account already registered"));
            return;
        }
        sendLogin(exchange, created);
    }

    private void passwordLogin(HttpExchange exchange, JsonObject params) throws IOException {
        String account = firstString(params, "email", "account", "mobile", "phone");
        String password = firstString(params, "password", "pwd");
        Account found = account == null ? null : accountsByName.get(account);
        if (found == null || found.guest || password == null || !found.passwordHash.equals(hash(password))) {
            sendJson(exchange, 200, failure(1002, "wrong account or password"));
            return;
        }
        sendLogin(exchange, found);
    }

    private void guestLogin(HttpExchange exchange, JsonObject params) throws IOException {
        String deviceId = firstString(params, "device_id", "deviceId", "uuid");
        if (deviceId == null || deviceId.isEmpty()) {
            sendJson(exchange, 200, failure(1001, "device_id is required"));
            return;
        }
        String name = "guest-" + deviceId;
        Account guest = accountsByName.computeIfAbsent(name,
                key -> new Account(nextMemberId.getAndIncrement(), key, "", true, deviceId));
        sendLogin(exchange, guest);
    }

    private void sendLogin(HttpExchange exchange, Account account) throws IOException {
        byte[] tokenBytes = new byte[24];
        random.nextBytes(tokenBytes);
        String token = hex(tokenBytes);
        accountsByToken.put(token, account);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.add("member", member(account));
        exchange.getResponseHeaders().add("set-saas-token", token);
        sendJson(exchange, 200, success(data));
    }

    private void memberDetail(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("Login-Credential");
        Account account = token == null ? null : accountsByToken.get(token);
        if (account == null) {
            sendJson(exchange, 401, failure(401, "login expired, please sign in again"));
            return;
        }
        JsonObject data = new JsonObject();
        data.add("member", member(account));
        sendJson(exchange, 200, success(data));
    }

    private JsonObject member(Account account) {
        JsonObject member = new JsonObject();
        member.addProperty("id", account.memberId);
        member.addProperty("member_id", account.memberId);
        member.addProperty("account", account.account);
        member.addProperty("is_guest", account.guest);
        // No VIP and no trial: only a purchase the server was sent could add them.
        member.add("accounts", new JsonArray());
        member.addProperty("vip_type", "");
        member.addProperty("trial_active", false);
        return member;
    }

    // ------------------------------------------------------------------ catalogue

    JsonObject catalogue() {
        return catalogue;
    }

    JsonArray games() {
        return catalogue.getAsJsonArray("games");
    }

    JsonObject findGame(int gameId) {
        for (JsonElement element : games()) {
            JsonObject game = element.getAsJsonObject();
            if (game.get("game_id").getAsInt() == gameId) {
                return game;
            }
        }
        return null;
    }

    /** A game as listed: everything but its zones' nodes. */
    private JsonObject listed(JsonObject game) {
        JsonObject copy = game.deepCopy();
        if (copy.has("zones")) {
            for (JsonElement zone : copy.getAsJsonArray("zones")) {
                zone.getAsJsonObject().remove("nodes");
            }
        }
        return copy;
    }

    private void gameList(HttpExchange exchange, Map<String, String> query) throws IOException {
        List<Integer> wanted = new ArrayList<>();
        String ids = query.get("selected_game_ids");
        if (ids != null && !ids.isEmpty()) {
            for (String id : ids.split(",")) {
                wanted.add(Integer.parseInt(id.trim()));
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : games()) {
            JsonObject game = element.getAsJsonObject();
            if (wanted.isEmpty() || wanted.contains(game.get("game_id").getAsInt())) {
                list.add(listed(game));
            }
        }
        JsonObject data = new JsonObject();
        data.add("game_list", list);
        data.add("games", LibraryEndpoints.appGames(list));
        data.addProperty("total", list.size());
        sendJson(exchange, 200, success(data));
    }

    private void searchGames(HttpExchange exchange, Map<String, String> query) throws IOException {
        String keyword = query.getOrDefault("keyword", "").toLowerCase();
        JsonArray list = new JsonArray();
        for (JsonElement element : games()) {
            JsonObject game = element.getAsJsonObject();
            if (game.get("name").getAsString().toLowerCase().contains(keyword)) {
                list.add(listed(game));
            }
        }
        JsonObject data = new JsonObject();
        data.add("game_list", list);
        data.add("games", LibraryEndpoints.appGames(list));
        sendJson(exchange, 200, success(data));
    }

    private void gameDetail(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        int gameId;
        try {
            gameId = Integer.parseInt(parts[parts.length - 2]);
        } catch (NumberFormatException e) {
            sendJson(exchange, 200, failure(1001, "bad game id"));
            return;
        }
        JsonObject game = findGame(gameId);
        if (game == null) {
            sendJson(exchange, 200, failure(2004, "game " + gameId + " not found"));
            return;
        }
        JsonObject detail = listed(game);
        detail.add("data", LibraryEndpoints.appGame(game));
        sendJson(exchange, 200, success(detail));
    }

    /** The nodes of one zone of one game; failures in the SDK's error_code/error_msg form. */
    private void zoneNodes(HttpExchange exchange, JsonObject params) throws IOException {
        String gameId = firstString(params, "game_id", "gameId");
        String zoneId = firstString(params, "zone_id", "zoneId", "area_id");
        JsonObject game = gameId == null ? null : findGame(Integer.parseInt(gameId));
        if (game == null) {
            sendJson(exchange, 404, sdkFailure(2004, "game not found"));
            return;
        }
        for (JsonElement element : game.getAsJsonArray("zones")) {
            JsonObject zone = element.getAsJsonObject();
            if (zoneId == null || zone.get("zone_id").getAsString().equals(zoneId)) {
                JsonObject data = new JsonObject();
                data.addProperty("game_id", game.get("game_id").getAsInt());
                data.addProperty("zone_id", zone.get("zone_id").getAsInt());
                data.add("node_list", zone.getAsJsonArray("nodes").deepCopy());
                sendJson(exchange, 200, data);
                return;
            }
        }
        sendJson(exchange, 404, sdkFailure(2005, "zone not found"));
    }

    // ------------------------------------------------------------------ uploads

    private void handleUpload(HttpExchange exchange, String path, String contentType, byte[] body) throws IOException {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            sendJson(exchange, 400, failure(400, "multipart without boundary"));
            return;
        }
        byte[] delimiter = ("--" + contentType.substring(at + "boundary=".length()).trim()).getBytes(StandardCharsets.UTF_8);
        Map<String, String> fields = new LinkedHashMap<>();
        String fileName = null;
        byte[] fileContent = null;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), partStart);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
                // the CRLF before a delimiter belongs to the delimiter
                int contentEnd = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, contentEnd));
                String name = headerValue(headers, "name");
                String partFileName = headerValue(headers, "filename");
                if (partFileName != null) {
                    fileName = partFileName;
                    fileContent = content;
                } else if (name != null) {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
        if (fileName == null) {
            sendJson(exchange, 200, failure(1001, "no file in upload"));
            return;
        }
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((key, values) -> headers.put(key.toLowerCase(), values.get(0)));
        uploads.add(new Upload(path, fileName, fileContent, fields, headers));
        if (path.equals("/api/translate_bff/external/v1/img_translate")) {
            sendJson(exchange, 200, success(imageTranslation(fileContent, fields)));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("file_name", fileName);
        data.addProperty("size", fileContent.length);
        sendJson(exchange, 200, success(data));
    }

    /** No OCR here: one block spanning the whole picture, its text the picture's size, "translated" by naming the target language. */
    private JsonObject imageTranslation(byte[] picture, Map<String, String> fields) throws IOException {
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(picture));
        JsonObject result = new JsonObject();
        result.addProperty("is_allow", true);
        result.addProperty("source_lang", "auto");
        JsonArray blocks = new JsonArray();
        if (image != null) {
            String text = image.getWidth() + "x" + image.getHeight();
            JsonObject block = new JsonObject();
            block.addProperty("text", text);
            block.addProperty("target_text", fields.getOrDefault("target_lang", "") + ": " + text);
            JsonArray vertics = new JsonArray();
            int[][] corners = {{0, 0}, {image.getWidth(), 0}, {image.getWidth(), image.getHeight()}, {0, image.getHeight()}};
            for (int[] corner : corners) {
                JsonObject vertic = new JsonObject();
                vertic.addProperty("x", corner[0]);
                vertic.addProperty("y", corner[1]);
                vertics.add(vertic);
            }
            block.add("vertics", vertics);
            JsonObject style = new JsonObject();
            style.add("text_color", gson.toJsonTree(Map.of("red", 0f, "green", 0f, "blue", 0f)));
            style.add("background_color", gson.toJsonTree(Map.of("red", 1f, "green", 1f, "blue", 1f)));
            style.addProperty("font_size", 14);
            style.addProperty("pixel_font_size", 14);
            style.addProperty("font_type", "");
            style.addProperty("font_weight", 400);
            style.addProperty("bold", false);
            block.add("style_info", style);
            blocks.add(block);
        }
        result.add("blocks", blocks);
        return result;
    }

    private static String headerValue(String headers, String key) {
        String marker = key + "=\"";
        int from = 0;
        while (true) {
            int at = headers.indexOf(marker, from);
            if (at < 0) {
                return null;
            }
            // "name" must not match the tail of "filename"
            if (at == 0 || !Character.isLetter(headers.charAt(at - 1))) {
                int end = headers.indexOf('"', at + marker.length());
                return end < 0 ? null : headers.substring(at + marker.length(), end);
            }
            from = at + 1;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ envelopes and helpers

    JsonObject success(JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", 0);
        envelope.addProperty("msg", "ok");
        envelope.add("data", data);
        return envelope;
    }

    JsonObject failure(int status, String msg) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", status);
        envelope.addProperty("msg", msg);
        // QyNetInterceptor keeps the status only of bodies that carry both status and data; a
        // body without data is wrapped as a success
        envelope.add("data", new JsonObject());
        return envelope;
    }

    private JsonObject sdkFailure(int code, String msg) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("error_code", code);
        envelope.addProperty("error_msg", msg);
        return envelope;
    }

    void sendJson(HttpExchange exchange, int httpCode, JsonElement json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpCode, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** JSON body, form body and query string, merged (body wins). */
    private JsonObject requestParams(String contentType, byte[] body, Map<String, String> query) {
        JsonObject params = new JsonObject();
        query.forEach(params::addProperty);
        if (body.length == 0) {
            return params;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            json.entrySet().forEach(entry -> params.add(entry.getKey(), entry.getValue()));
        } else if (contentType == null || contentType.contains("form-urlencoded") || text.contains("=")) {
            parseQuery(text).forEach(params::addProperty);
        }
        return params;
    }

    private static String firstString(JsonObject params, String... keys) {
        for (String key : keys) {
            JsonElement value = params.get(key);
            if (value != null && value.isJsonPrimitive()) {
                return value.getAsString();
            }
        }
        return null;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            result.put(key, value);
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static String hash(String password) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
