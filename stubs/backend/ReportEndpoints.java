// Stand-in for the acceleration SDK's report APIs (attempt and quality reports) and its GeoIP route file (extra/info and the file); part of the backend stand-in.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the attempt (submit_try_acct) and quality (acct_quality) reports it is sent, oldest first,
 * each as the JSON body the SDK posted; a signed-in account is required, as the other SDK APIs do.
 */
public final class ReportEndpoints {

    static final String ATTEMPT = "/api/data_report/client/submit_try_acct";
    static final String QUALITY = "/api/data_report/client/acct_quality";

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

    ReportEndpoints(BackendServer server) {
        this.server = server;
    }

    /** The reports received so far, oldest first. */
    public List<Report> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    boolean handle(HttpExchange exchange, String path, JsonObject params) throws IOException {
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
}
