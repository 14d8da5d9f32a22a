package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

public class PayEndpointsTest {

    private BackendServer server;

    @Before
    public void setUp() throws IOException {
        server = BackendServer.start(0, Paths.get(BackendServer.DEFAULT_DATA_FILE));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String call(String method, String path, String token, String contentType, String body, int[] code) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Login-Credential", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        code[0] = c.getResponseCode();
        try (InputStream in = code[0] < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private JsonObject data(String method, String path, String token, String contentType, String body) throws IOException {
        JsonObject envelope = JsonParser.parseString(call(method, path, token, contentType, body, new int[1])).getAsJsonObject();
        assertEquals(envelope.toString(), 0, envelope.get("status").getAsInt());
        return envelope.getAsJsonObject("data");
    }

    private String guestToken(String device) throws IOException {
        return data("POST", "/api/common_bll/v1/guest_login", null, "application/json", "{\"device_id\":\"" + device + "\"}")
                .get("token").getAsString();
    }

    @Test
    public void packagesAreListedAndAnOrderNeedsASignedInAccount() throws IOException {
        JsonObject packages = data("GET", "/api/order_bll/v1/packages?sale_channel=100007&package_type=SUBSCRIPTION&service_type=MOBILE_NET_ACCT", null, null, null);
        assertEquals(3, packages.getAsJsonArray("package_list").size());

        int[] code = new int[1];
        call("POST", "/api/order_bll/v1/orders/action/create", null, "application/x-www-form-urlencoded", "pay_type=130&package_id=1", code);
        assertEquals(401, code[0]);

        String token = guestToken("dev-order");
        JsonObject order = data("POST", "/api/order_bll/v1/orders/action/create", token, "application/x-www-form-urlencoded", "pay_type=80&package_id=2");
        assertEquals("2", order.getAsJsonObject("order_detail").get("package_id").getAsString());
        assertFalse(order.get("pay_detail").getAsString().isEmpty());
        JsonObject unknown = JsonParser.parseString(call("POST", "/api/order_bll/v1/orders/action/create", token,
                "application/x-www-form-urlencoded", "pay_type=80&package_id=99", code)).getAsJsonObject();
        assertEquals(3001, unknown.get("status").getAsInt());
    }

    @Test
    public void aProofIsRecordedOncePerPurchaseAndMakesNobodyVip() throws IOException {
        String token = guestToken("dev-proof");
        String proof = "{\"pay_proof\":\"token-1\",\"proof_type\":\"GOOGLE\",\"product_id\":\"vip_month\"}";
        JsonObject first = data("POST", "/api/order_bll/v1/orders/action/upload_proof", token, "application/json", proof);
        JsonObject again = data("POST", "/api/order_bll/v1/orders/action/upload_proof", token, "application/json", proof);
        assertTrue(first.get("success").getAsBoolean());
        assertEquals(first.get("order_id").getAsString(), again.get("order_id").getAsString());
        assertEquals(1, server.pay.orders().size());

        JsonObject unknownProduct = data("POST", "/api/order_bll/v1/orders/action/upload_proof", token, "application/json",
                "{\"pay_proof\":\"token-2\",\"proof_type\":\"GOOGLE\",\"product_id\":\"other\"}");
        assertFalse(unknownProduct.get("success").getAsBoolean());
        JsonObject ruStore = data("POST", "/api/order_bll/v2/orders/action/upload_proof", token, "application/x-www-form-urlencoded",
                "pay_proof=ru-1&proof_type=RU_STORE&product_id=vip_year");
        assertNotEquals(first.get("order_id").getAsString(), ruStore.get("order_id").getAsString());

        int[] code = new int[1];
        JsonObject stolen = JsonParser.parseString(call("POST", "/api/order_bll/v1/orders/action/upload_proof", guestToken("dev-other"),
                "application/json", proof, code)).getAsJsonObject();
        assertEquals(3003, stolen.get("status").getAsInt());

        JsonObject member = data("GET", "/api/common_bll/v1/member/detail", token, null, null).getAsJsonObject("member");
        assertEquals("", member.get("vip_type").getAsString());
        assertFalse(member.get("trial_active").getAsBoolean());
        JsonObject qualification = data("POST", "/api/common_bll/v1/member/reward_qualification", token, "application/json", "{\"device_id\":\"dev-proof\"}");
        assertFalse(qualification.get("qualification").getAsBoolean());
    }
}
