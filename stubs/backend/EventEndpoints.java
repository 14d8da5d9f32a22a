// Stand-in for the app backend's analytics APIs (click_event, submit_action_event); part of the backend stand-in.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Keeps the click events (a JSON array of events) and action events (one object) it is sent, oldest first. */
public final class EventEndpoints {

    static final String CLICK = "/api/data_report/client/click_event";
    static final String ACTION = "/api/data_report/client/submit_action_event";

    private final BackendServer server;
    private final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());

    EventEndpoints(BackendServer server) {
        this.server = server;
    }

    /** The events received so far: each click event's object and each action event, oldest first. */
    public List<JsonObject> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    boolean handle(HttpExchange exchange, String method, String path, byte[] body) throws IOException {
        if (!"POST".equals(method) || !(path.equals(CLICK) || path.equals(ACTION))) return false;
        JsonElement sent;
        try {
            sent = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            sent = null;
        }
        JsonArray list = new JsonArray();
        if (sent != null && sent.isJsonArray()) list = sent.getAsJsonArray();
        else if (sent != null && sent.isJsonObject()) list.add(sent);
        if (list.size() == 0) {
            server.sendJson(exchange, 400, server.failure(400, "no event in the request"));
            return true;
        }
        for (JsonElement event : list) {
            if (event.isJsonObject()) events.add(event.getAsJsonObject());
        }
        server.sendJson(exchange, 200, server.success(new JsonObject()));
        return true;
    }
}
