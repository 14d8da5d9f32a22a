// Stand-in for the app backend's member APIs (sign-up and reset codes, register, password/guest/third-party login, member detail and expand, logout); part of the backend stand-in.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Accounts are signed up by email or phone with a code the server sent (it cannot mail or text one:
 * the code is printed on its console and kept for {@link #lastCode}); a code is used once. Passwords
 * are kept hashed. It cannot check a Google or VK token, so those sign-ins are refused. A signed-in
 * account's token is the request header Login-Credential; logout drops it. No account gets VIP or a
 * trial here.
 */
public final class AccountEndpoints {

    private static final String API = "/api/common_bll/v1/";

    private final BackendServer server;
    private final SecureRandom random = new SecureRandom();
    /** Kept, like the server's tokens, across restarts of the server in the same process. */
    private static final AtomicLong nextMemberId = new AtomicLong(500001);
    private static final Map<String, BackendServer.Account> accounts = new ConcurrentHashMap<>();
    /** "register:" / "reset:" + email or mobile -> the code sent last. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final List<JsonObject> scores = Collections.synchronizedList(new ArrayList<>());

    AccountEndpoints(BackendServer server) {
        this.server = server;
    }

    /** The code last sent to target for purpose ("register" or "reset"), or null. */
    public String lastCode(String purpose, String target) {
        return codes.get(purpose + ":" + target);
    }

    /** The ratings and feedback sent to acct_score (score, tags, content, source), oldest first. */
    public List<JsonObject> scores() {
        synchronized (scores) {
            return new ArrayList<>(scores);
        }
    }

    /** Answers the request if it is one of the member APIs; false leaves it to the server. */
    boolean handle(HttpExchange exchange, String method, String path, JsonObject params) throws IOException {
        switch (path) {
            case API + "member/action/email_for_register":
                sendCode(exchange, "register", text(params, "email"), true);
                return true;
            case API + "member/action/sms_for_register":
                sendCode(exchange, "register", text(params, "mobile"), true);
                return true;
            case API + "member/action/email_for_reset_pwd":
                sendCode(exchange, "reset", text(params, "email"), false);
                return true;
            case API + "member/action/sms_for_reset_pwd":
                sendCode(exchange, "reset", text(params, "mobile"), false);
                return true;
            case API + "member/action/validate_email_code":
                validateCode(exchange, purpose(text(params, "email_type")), text(params, "email"), text(params, "email_code"));
                return true;
            case API + "member/action/validate_sms_code":
                validateCode(exchange, purpose(text(params, "sms_type")), text(params, "mobile"), text(params, "sms_code"));
                return true;
            case API + "geetest4/action/valid":
                captchaValid(exchange, params);
                return true;
            case API + "member/action/register":
                register(exchange, text(params, "email"), text(params, "password"), text(params, "email_code"));
                return true;
            case API + "member/action/register_by_mobile":
                register(exchange, text(params, "mobile"), text(params, "password"), text(params, "sms_code"));
                return true;
            case API + "member/action/reset_pwd":
                resetPassword(exchange, text(params, "email"), text(params, "new_password"), text(params, "email_code"));
                return true;
            case API + "member/action/reset_pwd_by_mobile":
                resetPassword(exchange, text(params, "mobile"), text(params, "new_password"), text(params, "sms_code"));
                return true;
            case API + "member/action/pwd_login":
                passwordLogin(exchange, params);
                return true;
            case API + "guest_login":
                guestLogin(exchange, params);
                return true;
            case "/api/third_party_login/v2/member/google/login":
            case "/api/third_party_login/v2/member/vk/login":
                server.sendJson(exchange, 200, server.failure(1004, "third-party sign-in is not available on this server"));
                return true;
            case API + "member/detail":
                memberDetail(exchange);
                return true;
            case API + "members/expand":
                memberExpand(exchange);
                return true;
            case API + "member/action/logout":
                logout(exchange);
                return true;
            case API + "idd_code":
                iddCode(exchange);
                return true;
            case "/api/data_report/client/acct_score":
                scores.add(params);
                // the app reads this answer's data as a string; there is nothing to return
                server.sendJson(exchange, 200, server.success(new JsonPrimitive("")));
                return true;
            default:
                return false;
        }
    }

    /** The caller's telephone country code; this machine has no address to look up, so the stand-in answers 1. */
    private void iddCode(HttpExchange exchange) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("idd_code", System.getProperty("backend.iddCode", "1"));
        server.sendJson(exchange, 200, server.success(data));
    }

    private static String text(JsonObject params, String key) {
        JsonElement value = params.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString().trim() : "";
    }

    private static String purpose(String type) {
        return type.toLowerCase().contains("reset") ? "reset" : "register";
    }

    private void sendCode(HttpExchange exchange, String purpose, String target, boolean mustBeNew) throws IOException {
        if (target.isEmpty()) {
            server.sendJson(exchange, 200, server.failure(1001, "email or mobile is required"));
            return;
        }
        if (mustBeNew == accounts.containsKey(target)) {
            server.sendJson(exchange, 200, mustBeNew ? server.failure(1003, "account already registered")
                    : server.failure(1005, "account not registered"));
            return;
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(purpose + ":" + target, code);
        System.out.println("backend stand-in: " + purpose + " code for " + target + ": " + code);
        server.sendJson(exchange, 200, server.success(new JsonObject()));
    }

    private boolean codeMatches(String purpose, String target, String code) {
        return !code.isEmpty() && code.equals(codes.get(purpose + ":" + target));
    }

    private void validateCode(HttpExchange exchange, String purpose, String target, String code) throws IOException {
        server.sendJson(exchange, 200, codeMatches(purpose, target, code) ? server.success(new JsonObject())
                : server.failure(1006, "wrong or expired verification code"));
    }

    /** It cannot ask geetest about a captcha: a pass needs the fields a solved captcha carries. */
    private void captchaValid(HttpExchange exchange, JsonObject params) throws IOException {
        // Any non-empty values pass here, even ones no captcha issued. A real Geetest v4 check
        // also sends gen_time and a signature made from lot_number with the captcha key, so it can
        // turn down a result that looks well formed but is forged or reused.
        boolean solved = !text(params, "lot_number").isEmpty() && !text(params, "captcha_output").isEmpty()
                && !text(params, "pass_token").isEmpty();
        server.sendJson(exchange, 200, solved ? server.success(new JsonObject()) : server.failure(1007, "captcha not passed"));
    }

    private void register(HttpExchange exchange, String target, String password, String code) throws IOException {
        if (target.isEmpty() || password.isEmpty()) {
            server.sendJson(exchange, 200, server.failure(1001, "account and password are required"));
            return;
        }
        if (!codeMatches("register", target, code)) {
            server.sendJson(exchange, 200, server.failure(1006, "wrong or expired verification code"));
            return;
        }
        BackendServer.Account created = new BackendServer.Account(nextMemberId.getAndIncrement(), target, hash(password), false, null);
        if (accounts.putIfAbsent(target, created) != null) {
            server.sendJson(exchange, 200, server.failure(1003, "account already registered"));
            return;
        }
        codes.remove("register:" + target);
        sendLogin(exchange, created);
    }

    private void resetPassword(HttpExchange exchange, String target, String password, String code) throws IOException {
        BackendServer.Account old = accounts.get(target);
        if (old == null || password.isEmpty()) {
            server.sendJson(exchange, 200, server.failure(1005, "account not registered"));
            return;
        }
        if (!codeMatches("reset", target, code)) {
            server.sendJson(exchange, 200, server.failure(1006, "wrong or expired verification code"));
            return;
        }
        codes.remove("reset:" + target);
        BackendServer.Account renewed = new BackendServer.Account(old.memberId, old.account, hash(password), false, null);
        accounts.put(target, renewed);
        server.accountsByToken.values().removeIf(a -> a.memberId == old.memberId);
        sendLogin(exchange, renewed, "new_login_credential");
    }

    private void passwordLogin(HttpExchange exchange, JsonObject params) throws IOException {
        String name = text(params, "username");
        if (name.isEmpty()) {
            name = text(params, "email");
        }
        BackendServer.Account found = accounts.get(name);
        if (found == null || found.guest || !found.passwordHash.equals(hash(text(params, "password")))) {
            server.sendJson(exchange, 200, server.failure(1002, "wrong account or password"));
            return;
        }
        sendLogin(exchange, found);
    }

    private void guestLogin(HttpExchange exchange, JsonObject params) throws IOException {
        String deviceId = text(params, "device_id");
        if (deviceId.isEmpty()) {
            server.sendJson(exchange, 200, server.failure(1001, "device_id is required"));
            return;
        }
        BackendServer.Account guest = accounts.computeIfAbsent("guest-" + deviceId,
                key -> new BackendServer.Account(nextMemberId.getAndIncrement(), key, "", true, deviceId));
        sendLogin(exchange, guest);
    }

    private void sendLogin(HttpExchange exchange, BackendServer.Account account) throws IOException {
        sendLogin(exchange, account, "token");
    }

    /** Signs the account in with a new token, sent also under tokenKey (a reset answers it as new_login_credential). */
    private void sendLogin(HttpExchange exchange, BackendServer.Account account, String tokenKey) throws IOException {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = hex(bytes);
        server.accountsByToken.put(token, account);
        JsonObject data = user(account, token);
        data.addProperty(tokenKey, token);
        exchange.getResponseHeaders().add("set-saas-token", token);
        server.sendJson(exchange, 200, server.success(data));
    }

    /** The member as UserBean / GuestLoginResultBean read it, plus the "member" object older callers read. */
    private JsonObject user(BackendServer.Account account, String token) {
        JsonObject user = new JsonObject();
        boolean email = account.account.contains("@");
        user.addProperty("uid", String.valueOf(account.memberId));
        user.addProperty("email", email ? account.account : "");
        user.addProperty("mobile", email || account.guest ? "" : account.account);
        user.addProperty("member_name", account.account);
        user.addProperty("login_credential", token);
        user.addProperty("user_type", account.guest ? "GUEST" : "MEMBER");
        user.addProperty("member_pay_flag", "");
        user.add("acct_info", new JsonArray());
        JsonObject member = new JsonObject();
        member.addProperty("id", account.memberId);
        member.addProperty("member_id", account.memberId);
        member.addProperty("account", account.account);
        member.addProperty("is_guest", account.guest);
        member.add("accounts", new JsonArray());
        member.addProperty("vip_type", "");
        member.addProperty("trial_active", false);
        user.add("member", member);
        return user;
    }

    private String token(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Login-Credential");
        return token == null ? "" : token;
    }

    private BackendServer.Account signedIn(HttpExchange exchange) throws IOException {
        BackendServer.Account account = server.accountsByToken.get(token(exchange));
        if (account == null) {
            server.sendJson(exchange, 401, server.failure(401, "login expired, please sign in again"));
        }
        return account;
    }

    private void memberDetail(HttpExchange exchange) throws IOException {
        BackendServer.Account account = signedIn(exchange);
        if (account != null) {
            server.sendJson(exchange, 200, server.success(user(account, token(exchange))));
        }
    }

    private void memberExpand(HttpExchange exchange) throws IOException {
        BackendServer.Account account = signedIn(exchange);
        if (account != null) {
            JsonObject expand = new JsonObject();
            expand.addProperty("nickname", account.account);
            expand.addProperty("mobile_buy_count", 0);
            expand.addProperty("pc_buy_count", 0);
            if (account.subscriptionEnd > 0) {
                JsonObject subscription = new JsonObject();
                subscription.addProperty("expire_at", account.subscriptionEnd);
                expand.add("mobile_subscription_info", subscription);
            }
            server.sendJson(exchange, 200, server.success(expand));
        }
    }

    private void logout(HttpExchange exchange) throws IOException {
        server.accountsByToken.remove(token(exchange));
        JsonObject state = new JsonObject();
        state.addProperty("status", 0);
        state.addProperty("msg", "ok");
        server.sendJson(exchange, 200, server.success(state));
    }

    private static String hash(String password) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
