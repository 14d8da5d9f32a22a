// Stand-in for the acceleration SDK's report APIs (attempt and quality reports) and its GeoIP route file (extra/info and the file); part of the backend stand-in.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

/**
 * Keeps the attempt (submit_try_acct) and quality (acct_quality) reports it is sent, oldest first,
 * each as the JSON body the SDK posted; a signed-in account is required, as the other SDK APIs do.
 * GeoIP: extra/info names the route file made for the caller's address, at the host the caller
 * reached this server by; the file is what GeoIpManager restores: a 7z archive (stored, no
 * compression) holding geoIp.mmdb, every byte after the first raised by the first. There is no GeoIP
 * data here: the database inside only names the caller's address.
 */
public final class ReportEndpoints {

    static final String ATTEMPT = "/api/data_report/client/submit_try_acct";
    static final String QUALITY = "/api/data_report/client/acct_quality";
    static final String GEOIP_INFO = "/api/common_bll/v1/extra/info";
    static final String GEOIP_FILE = "/api/common_bll/v1/extra/geoip/";

    /** One report: the path it was sent to and its body. */
    public static final class Report {
        public final String path;
        public final JsonObject body;

        Report(String path, JsonObject body) {
            this.path = path;
            this.body = body;
        }
    }

    private final BackendServer server;
    private final List<Report> reports = Collections.synchronizedList(new ArrayList<>());
    /** md5 -> a route file made for a caller. */
    private final Map<String, byte[]> routeFiles = new ConcurrentHashMap<>();
    private final List<String> routeFilesServed = Collections.synchronizedList(new ArrayList<>());

    ReportEndpoints(BackendServer server) {
        this.server = server;
    }

    /** The reports received so far, oldest first. */
    public List<Report> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    /** The md5s of the route files downloaded so far, oldest first. */
    public List<String> routeFilesServed() {
        synchronized (routeFilesServed) {
            return new ArrayList<>(routeFilesServed);
        }
    }

    boolean handle(HttpExchange exchange, String path, JsonObject params) throws IOException {
        if (path.equals(GEOIP_INFO)) {
            byte[] file = routeFile(exchange.getRemoteAddress().getAddress().getHostAddress());
            String md5 = md5(file);
            routeFiles.put(md5, file);
            JsonObject info = new JsonObject();
            info.addProperty("md5", md5);
            info.addProperty("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + GEOIP_FILE + md5);
            info.addProperty("version", md5.substring(0, 8));
            server.sendJson(exchange, 200, info);
            return true;
        }
        if (path.startsWith(GEOIP_FILE)) {
            byte[] file = routeFiles.get(path.substring(GEOIP_FILE.length()));
            if (file == null) {
                server.sendJson(exchange, 404, server.failure(404, "no such route file"));
                return true;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
            routeFilesServed.add(path.substring(GEOIP_FILE.length()));
            return true;
        }
        if (!path.equals(ATTEMPT) && !path.equals(QUALITY)) {
            return false;
        }
        String token = exchange.getRequestHeaders().getFirst("Login-Credential");
        if (token == null || !server.accountsByToken.containsKey(token)) {
            JsonObject failure = new JsonObject();
            failure.addProperty("error_code", 401);
            failure.addProperty("error_msg", "login expired, please sign in again");
            server.sendJson(exchange, 401, failure);
            return true;
        }
        if (params.size() == 0) {
            server.sendJson(exchange, 400, server.failure(400, "empty report"));
            return true;
        }
        reports.add(new Report(path, params));
        server.sendJson(exchange, 200, new JsonObject());
        return true;
    }

    /** The route file for [address]: a stored 7z of geoIp.mmdb, shifted by its first byte as GeoIpManager undoes it. */
    private static byte[] routeFile(String address) {
        byte[] archive = sevenZip("geoIp.mmdb", ("geoip stand-in: " + address + "\n").getBytes(StandardCharsets.UTF_8));
        for (int i = 1; i < archive.length; i++) {
            archive[i] = (byte) (archive[i] + archive[0]);
        }
        return archive;
    }

    /** A 7z archive with one file, stored with the Copy coder and its CRC. */
    private static byte[] sevenZip(String name, byte[] data) {
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        h.write(0x01); // Header
        h.write(0x04); // MainStreamsInfo
        h.write(0x06); number(h, 0); number(h, 1); h.write(0x09); number(h, data.length); h.write(0x00); // PackInfo
        h.write(0x07); h.write(0x0B); number(h, 1); h.write(0x00); // UnPackInfo, one folder
        number(h, 1); h.write(0x01); h.write(0x00); // one coder: Copy
        h.write(0x0C); number(h, data.length); h.write(0x00);
        h.write(0x08); h.write(0x0A); h.write(0x01); int32(h, crc(data, 0, data.length)); h.write(0x00); // SubStreamsInfo, CRC
        h.write(0x00);
        byte[] utf16 = (name + "\0").getBytes(StandardCharsets.UTF_16LE);
        h.write(0x05); number(h, 1); // FilesInfo, one file
        h.write(0x11); number(h, utf16.length + 1); h.write(0x00); h.write(utf16, 0, utf16.length);
        h.write(0x00);
        h.write(0x00);
        byte[] header = h.toByteArray();
        ByteBuffer start = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        start.putLong(data.length).putLong(header.length).putInt(crc(header, 0, header.length));
        ByteBuffer out = ByteBuffer.allocate(32 + data.length + header.length).order(ByteOrder.LITTLE_ENDIAN);
        out.put(new byte[] {'7', 'z', (byte) 0xBC, (byte) 0xAF, 0x27, 0x1C, 0, 4});
        out.putInt(crc(start.array(), 0, 20)).put(start.array()).put(data).put(header);
        return out.array();
    }

    /** 7z's NUMBER: one byte below 0x80, else 0xFF and eight little-endian bytes. */
    private static void number(ByteArrayOutputStream out, long value) {
        if (value < 0x80) {
            out.write((int) value);
            return;
        }
        out.write(0xFF);
        byte[] bytes = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array();
        out.write(bytes, 0, 8);
    }

    private static void int32(ByteArrayOutputStream out, int value) {
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array(), 0, 4);
    }

    private static int crc(byte[] bytes, int from, int length) {
        CRC32 crc = new CRC32();
        crc.update(bytes, from, length);
        return (int) crc.getValue();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
