/*
 * Stand-in for the game's account server (the SDK server), which can't be had here. A small HTTP
 * server on 127.0.0.1 (JDK com.sun.net.httpserver) answers every path Api names:
 * agreement/entry.json (plus the agreement, user agreement and privacy policy pages it points at),
 * the FAQ page that the yy_faq_url setting names (faq.html), oauth/login.json, account/bind.json, authz/user/set/pwd.json and both Google purchase
 * verification paths. It holds no canned users: users, tokens, passwords and verified purchase
 * tokens are made from what it is sent and kept in memory (bounded) while it runs. Replies are
 * {"code":0,"message":"ok","result":...}; a refused request is HTTP 400 with {"code":N,"message":...}
 * and an unknown path is 404 with code 404. The tests and the start example start it on
 * DEFAULT_PORT, which the yy_base_hosts setting points at.
 */
package com.brinotec.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServerStandIn {
    public static final int DEFAULT_PORT = 18480;

    static final int CODE_BAD_REQUEST = 100001;
    static final int CODE_INVALID_TOKEN = 100002;
    static final int CODE_WRONG_PASSWORD = 100014;
    static final int CODE_IDENTITY_TAKEN = 203006;

    static final long ACCESS_LIFETIME = 2L * 60 * 60 * 1000;
    static final long REFRESH_LIFETIME = 30L * 24 * 60 * 60 * 1000;
    static final int MAX_USERS = 10000;
    static final int MAX_PURCHASES = 10000;

    static final String[] IDENTITY_TYPES = {"visitor", "google", "facebook", "twitter", "apple"};

    private static SdkServerStandIn running;

    private final int port;
    private final HttpServer server;
    private final ExecutorService executor;

    private long agreementVersion = 1;
    private long nextUserId = 100001;
    private final SecureRandom random = new SecureRandom();
    /** Users in creation order, so the oldest is forgotten first when MAX_USERS is reached. */
    private final LinkedHashMap<String, UserRecord> usersById = new LinkedHashMap<>();
    private final Map<String, UserRecord> usersByAccount = new HashMap<>();
    /** Key: type + "\n" + input token. */
    private final Map<String, UserRecord> usersByIdentity = new HashMap<>();
    private final Map<String, UserRecord> usersByAccessToken = new HashMap<>();
    private final Map<String, UserRecord> usersByRefreshToken = new HashMap<>();
    private final Set<String> verifiedPurchaseTokens = new LinkedHashSet<>();

    static class UserRecord {
        String id;
        String account;
        String grantType;
        String password;
        String accessToken;
        String refreshToken;
        long expiresAt;
        long refreshExpiresAt;
        final List<String> identities = new ArrayList<>();
    }

    /** A request the server turns down: HTTP 400 with this code. */
    static class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * Starts the server on 127.0.0.1:port, or returns the one already running on that port. One
     * running on another port is stopped first.
     */
    public static synchronized SdkServerStandIn start(int port) throws IOException {
        if (running != null) {
            if (running.port == port) {
                return running;
            }
            stop();
        }
        running = new SdkServerStandIn(port);
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    private SdkServerStandIn(int port) throws IOException {
        this.port = port;
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "sdk-server-stand-in");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        // The server's dispatcher thread takes its daemon flag from the thread that starts it, so
        // it is started from a daemon thread and never keeps the JVM alive.
        Thread starter = new Thread(server::start, "sdk-server-stand-in-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int getPort() {
        return port;
    }

    public synchronized void setAgreementVersion(long version) {
        agreementVersion = version;
    }

    private String base() {
        return "http://127.0.0.1:" + port + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = readBody(exchange.getRequestBody());
            switch (path) {
                case "/agreement.html":
                    sendHtml(exchange, agreementPage());
                    return;
                case "/user_agreement.html":
                    sendHtml(exchange, "<html><body><h1>User Agreement</h1><p>Terms of use.</p></body></html>");
                    return;
                case "/privacy_policy.html":
                    sendHtml(exchange, "<html><body><h1>Privacy Policy</h1><p>How data is used.</p></body></html>");
                    return;
                case "/faq.html":
                    sendHtml(exchange, "<html><body><h1>FAQ</h1><p>Questions about your account and purchases."
                            + "</p><p>Contact support with the e-mail button.</p></body></html>");
                    return;
                case "/api/sdk/open/agreement/entry.json":
                    sendResult(exchange, agreementEntry());
                    return;
                case "/api/sdk/open/oauth/login.json":
                    sendResult(exchange, login(params(exchange, body)));
                    return;
                case "/api/sdk/open/account/bind.json":
                    sendResult(exchange, bind(exchange, params(exchange, body)));
                    return;
                case "/api/authz/user/set/pwd.json":
                    sendResult(exchange, setPassword(exchange, params(exchange, body)));
                    return;
                case "/api/sdk/open/transaction/verification/google":
                    sendResult(exchange, verifyTransaction(exchange, params(exchange, body)));
                    return;
                case "/api/trade/google/order/verify.json":
                    sendResult(exchange, verifyOrder(exchange, params(exchange, body)));
                    return;
                default:
                    sendJson(exchange, 404, error(404, "not found: " + path));
            }
        } catch (Refused e) {
            sendJson(exchange, 400, error(e.code, e.getMessage()));
        } catch (Exception e) {
            sendJson(exchange, 500, error(500, String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private String agreementPage() {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<h1>Agreement</h1>"
                + "<p>Please read the <a href=\"" + base() + "user_agreement.html\">User Agreement</a>"
                + " and the <a href=\"" + base() + "privacy_policy.html\">Privacy Policy</a>.</p>"
                + "<button onclick='nativeHandler.onWebResult(JSON.stringify({action:\"agreement\",param:\"1\"}))'>Agree</button>"
                + "<button onclick='nativeHandler.onWebResult(JSON.stringify({action:\"agreement\",param:\"0\"}))'>Decline</button>"
                + "</body></html>";
    }

    private synchronized JSONObject agreementEntry() throws JSONException {
        JSONObject subUrlMap = new JSONObject();
        subUrlMap.put("userAgreement", base() + "user_agreement.html");
        subUrlMap.put("privacyPolicy", base() + "privacy_policy.html");
        JSONObject result = new JSONObject();
        result.put("url", base() + "agreement.html");
        result.put("version", agreementVersion);
        result.put("show", true);
        result.put("server_timestamp", System.currentTimeMillis());
        result.put("server_timezone", TimeZone.getDefault().getRawOffset());
        result.put("subUrlMap", subUrlMap);
        return result;
    }

    private synchronized JSONObject login(Map<String, String> params) throws Refused, JSONException {
        String grantType = params.get("grant_type");
        String inputToken = params.get("input_token");
        if (isEmpty(grantType) || isEmpty(inputToken)) {
            throw new Refused(CODE_BAD_REQUEST, "grant_type and input_token are required");
        }
        UserRecord user;
        if ("refresh_token".equals(grantType)) {
            user = usersByRefreshToken.get(inputToken);
            if (user == null) {
                throw new Refused(CODE_INVALID_TOKEN, "invalid refresh token");
            }
        } else if ("inherit".equals(grantType)) {
            String[] accountPassword = decodeAccountPassword(inputToken);
            user = accountPassword == null ? null : usersByAccount.get(accountPassword[0]);
            if (user == null || user.password == null || !user.password.equals(accountPassword[1])) {
                throw new Refused(CODE_WRONG_PASSWORD, "account or password incorrect");
            }
            user.grantType = grantType;
        } else if (isIdentityType(grantType)) {
            String identity = grantType + "\n" + inputToken;
            user = usersByIdentity.get(identity);
            if (user == null) {
                user = newUser();
                user.identities.add(identity);
                usersByIdentity.put(identity, user);
            }
            user.grantType = grantType;
        } else {
            throw new Refused(CODE_BAD_REQUEST, "unsupported grant_type: " + grantType);
        }
        issueTokens(user);
        return userResult(user);
    }

    private synchronized JSONObject bind(HttpExchange exchange, Map<String, String> params) throws Refused, JSONException {
        UserRecord user = authUser(exchange);
        String type = params.get("type");
        String inputToken = params.get("input_token");
        if (isEmpty(type) || isEmpty(inputToken) || !isIdentityType(type)) {
            throw new Refused(CODE_BAD_REQUEST, "type and input_token are required");
        }
        String identity = type + "\n" + inputToken;
        UserRecord owner = usersByIdentity.get(identity);
        if (owner != null && owner != user) {
            throw new Refused(CODE_IDENTITY_TAKEN, "account already exists");
        }
        if (owner == null) {
            user.identities.add(identity);
            usersByIdentity.put(identity, user);
        }
        user.grantType = type;
        issueTokens(user);
        return userResult(user);
    }

    private synchronized JSONObject setPassword(HttpExchange exchange, Map<String, String> params) throws Refused, JSONException {
        UserRecord user = authUser(exchange);
        String password = params.get("pwd");
        if (isEmpty(password)) {
            throw new Refused(CODE_BAD_REQUEST, "pwd is required");
        }
        user.password = password;
        JSONObject result = new JSONObject();
        result.put("account", user.account);
        return result;
    }

    private synchronized JSONObject verifyTransaction(HttpExchange exchange, Map<String, String> params) throws Refused, JSONException {
        authUser(exchange);
        JSONObject result = verify(params.get("token"));
        result.put("orderId", params.get("orderId"));
        result.put("gameOrderId", params.get("gameOrderId"));
        result.put("productId", params.get("productId"));
        return result;
    }

    private synchronized JSONObject verifyOrder(HttpExchange exchange, Map<String, String> params) throws Refused, JSONException {
        authUser(exchange);
        JSONObject order;
        try {
            order = new JSONObject(params.get("json"));
        } catch (JSONException | NullPointerException e) {
            throw new Refused(CODE_BAD_REQUEST, "json is required");
        }
        JSONObject result = verify(order.optString("purchaseToken", null));
        result.put("orderId", order.optString("orderId", null));
        result.put("productId", order.optString("productId", null));
        return result;
    }

    /** State 0 for a purchase token seen for the first time, 2 for one already verified. */
    private JSONObject verify(String purchaseToken) throws Refused, JSONException {
        if (isEmpty(purchaseToken)) {
            throw new Refused(CODE_BAD_REQUEST, "purchase token is required");
        }
        int state;
        if (verifiedPurchaseTokens.contains(purchaseToken)) {
            state = 2;
        } else {
            state = 0;
            if (verifiedPurchaseTokens.size() >= MAX_PURCHASES) {
                Iterator<String> oldest = verifiedPurchaseTokens.iterator();
                oldest.next();
                oldest.remove();
            }
            verifiedPurchaseTokens.add(purchaseToken);
        }
        JSONObject result = new JSONObject();
        result.put("state", state);
        return result;
    }

    private UserRecord authUser(HttpExchange exchange) throws Refused {
        String accessToken = exchange.getRequestHeaders().getFirst("accessToken");
        UserRecord user = accessToken == null ? null : usersByAccessToken.get(accessToken);
        if (user == null) {
            throw new Refused(CODE_INVALID_TOKEN, "invalid access token");
        }
        return user;
    }

    private UserRecord newUser() {
        if (usersById.size() >= MAX_USERS) {
            forget(usersById.values().iterator().next());
        }
        UserRecord user = new UserRecord();
        user.id = String.valueOf(nextUserId++);
        do {
            user.account = String.valueOf(1000000000L + (long) (random.nextDouble() * 9000000000L));
        } while (usersByAccount.containsKey(user.account));
        usersById.put(user.id, user);
        usersByAccount.put(user.account, user);
        return user;
    }

    private void forget(UserRecord user) {
        usersById.remove(user.id);
        usersByAccount.remove(user.account);
        for (String identity : user.identities) {
            usersByIdentity.remove(identity);
        }
        usersByAccessToken.remove(user.accessToken);
        usersByRefreshToken.remove(user.refreshToken);
    }

    private void issueTokens(UserRecord user) {
        if (user.accessToken != null) {
            usersByAccessToken.remove(user.accessToken);
            usersByRefreshToken.remove(user.refreshToken);
        }
        user.accessToken = randomToken();
        user.refreshToken = randomToken();
        long now = System.currentTimeMillis();
        user.expiresAt = now + ACCESS_LIFETIME;
        user.refreshExpiresAt = now + REFRESH_LIFETIME;
        usersByAccessToken.put(user.accessToken, user);
        usersByRefreshToken.put(user.refreshToken, user);
    }

    private String randomToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private JSONObject userResult(UserRecord user) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("id", user.id);
        result.put("account", user.account);
        result.put("grant_type", user.grantType);
        result.put("state", 0);
        result.put("access_token", user.accessToken);
        result.put("refresh_token", user.refreshToken);
        result.put("expires_at", user.expiresAt);
        result.put("refresh_expires_at", user.refreshExpiresAt);
        return result;
    }

    /** Base64 of "account:password" (the client's Base64 may wrap lines); null when malformed. */
    private static String[] decodeAccountPassword(String token) {
        String plain;
        try {
            plain = new String(Base64.getMimeDecoder().decode(token), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = plain.indexOf(':');
        if (colon < 0) {
            return null;
        }
        return new String[]{plain.substring(0, colon), plain.substring(colon + 1)};
    }

    private static boolean isIdentityType(String type) {
        for (String t : IDENTITY_TYPES) {
            if (t.equals(type)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** The body's parameters: a JSON object for a JSON content type, form encoding otherwise. */
    private static Map<String, String> params(HttpExchange exchange, String body) throws Refused {
        Map<String, String> params = new HashMap<>();
        if (body.isEmpty()) {
            return params;
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.contains("json")) {
            try {
                JSONObject json = new JSONObject(body);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, json.isNull(key) ? null : json.optString(key));
                }
            } catch (JSONException e) {
                throw new Refused(CODE_BAD_REQUEST, "malformed JSON body");
            }
        } else {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static JSONObject error(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static void sendResult(HttpExchange exchange, JSONObject result) throws IOException, JSONException {
        JSONObject json = new JSONObject();
        json.put("code", 0);
        json.put("message", "ok");
        json.put("result", result);
        sendJson(exchange, 200, json);
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString());
    }

    private static void sendHtml(HttpExchange exchange, String html) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", html);
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
