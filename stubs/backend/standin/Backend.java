// Stand-in for the identity server and the parking API, which cannot be had here: a small HTTP server
// on 127.0.0.1 that keeps its state in memory and reads its users, terminals, tickets, cashier cards
// and styles from backend.json beside it. The identity server answers under /ids/, the API at the root.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Backend {
    private static final List<String> IDENTIFICATION_TYPES = List.of("LicensePlate", "HRI", "BarCode", "Mifare", "Manual");
    private static final int BARCODE = 2;

    private final HttpServer server;
    private final JsonObject data;
    private final Instant started = Instant.now();
    private final SecureRandom random = new SecureRandom();
    private final byte[] signingKey = new byte[32];
    private final int accessTokenLifetime;
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, JsonObject> clients = new HashMap<>();
    private final Set<String> openShifts = new HashSet<>();
    private final Map<String, String> appliedActions = new HashMap<>();
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();
    private long transactions;

    /** Listens on 127.0.0.1 at the given port, or at a free one for 0. */
    public Backend(int port) throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(
                Backend.class.getResourceAsStream("backend.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        accessTokenLifetime = data.get("accessTokenLifetime").getAsInt();
        random.nextBytes(signingKey);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String identityUrl() {
        return apiUrl() + "ids/";
    }

    public void stop() {
        server.stop(0);
    }

    /** How many requests reached the path, for example "/api/v1.0/terminal/keepalive". */
    public int requests(String path) {
        return requests.getOrDefault(path, 0);
    }

    public synchronized boolean hasClient(String id) {
        return clients.containsKey(id);
    }

    public synchronized boolean isShiftOpen(String hostAddress) {
        return openShifts.contains(hostAddress);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.merge(path, 1, Integer::sum);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object[] reply;
        try {
            synchronized (this) {
                reply = route(exchange, path, body);
            }
        } catch (RuntimeException e) {
            reply = oauthError("invalid_request", String.valueOf(e.getMessage()));
        }
        byte[] bytes = reply[1] == null ? new byte[0] : reply[1].toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders((Integer) reply[0], bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object[] route(HttpExchange exchange, String path, String body) {
        String method = exchange.getRequestMethod();
        String subject = subject(exchange.getRequestHeaders().getFirst("Authorization"));
        String host = exchange.getRequestHeaders().getFirst("Ipp-Host-Address");
        switch (method + " " + path) {
            case "POST /ids/connect/token":
                return token(form(body));
            case "GET /ids/connect/userinfo":
                JsonObject user = subject == null ? null : find("users", "id", subject);
                // A missing or rejected token gets a bare 401 with no WWW-Authenticate header,
                // unlike a bearer-token server, which sends that header with such a 401 to say why
                // the request was refused.
                if (user == null) return reply(401, null);
                JsonObject info = new JsonObject();
                info.addProperty("sub", subject);
                info.addProperty("id", subject);
                info.add("name", user.get("name"));
                info.add("email", user.get("email"));
                return reply(200, info);
            case "GET /ids/.well-known/openid-configuration":
                String issuer = identityUrl().substring(0, identityUrl().length() - 1);
                JsonObject config = new JsonObject();
                config.addProperty("issuer", issuer);
                // The discovery document names a key set and an authorization endpoint that this
                // stub does not serve: both paths fall through route to a 404. Tokens are signed
                // with an HMAC key kept only in memory, so a client cannot verify them itself as
                // it could with keys fetched from a real provider's jwks_uri.
                config.addProperty("jwks_uri", issuer + "/.well-known/openid-configuration/jwks");
                config.addProperty("authorization_endpoint", issuer + "/connect/authorize");
                config.addProperty("token_endpoint", issuer + "/connect/token");
                config.addProperty("userinfo_endpoint", issuer + "/connect/userinfo");
                return reply(200, config);
            case "PUT /ids/api/v1.0/client":
                return registerClient(subject, json(body));
            case "GET /version":
                return reply(200, data.get("apiVersion"));
            case "GET /api/v1.0/style":
                return style(query(exchange, "appCode"));
            case "POST /api/v1.0/identifications/amount":
                return amount(json(body));
        }
        if (!path.startsWith("/api/v1.0/")) return reply(404, null);
        if (subject == null) return reply(401, null);
        JsonObject terminal = find("terminals", "hostAddress", host);
        switch (method + " " + path) {
            case "POST /api/v1.0/cashier/startshift":
                return reply(200, success(terminal != null && openShifts.add(host)));
            case "POST /api/v1.0/cashier/stopshift":
                return reply(200, success(terminal != null && openShifts.remove(host)));
            case "POST /api/v1.0/identifications/validation":
            case "POST /api/v1.0/identifications/validationiprecode":
                return validation(json(body));
            case "POST /api/v1.0/identifications/barcodevalidation":
                JsonObject ticket = find("tickets", "identification", json(body).get("barcode").getAsString());
                return ticket == null ? reply(404, null) : reply(200, ticketState(ticket, BARCODE));
            case "POST /api/v1.0/identifications/validation/execute":
            case "POST /api/v1.0/identifications/validation/executeiprecode":
                return execute(json(body));
            case "GET /api/v1.0/terminal/settings":
                JsonObject answer = success(terminal != null);
                answer.addProperty("Message", terminal != null ? "" : "Unknown host address " + host);
                if (terminal != null) answer.add("TerminalSettings", keepAlive(terminal));
                return reply(200, answer);
            case "POST /api/v1.0/terminal/keepalive":
                return terminal == null ? reply(404, null) : reply(200, keepAlive(terminal));
        }
        return reply(404, null);
    }

    // region identity server

    private Object[] token(Map<String, String> form) {
        String grant = String.valueOf(form.get("grant_type"));
        switch (grant) {
            case "password":
                JsonObject user = find("users", "userName", form.get("username"));
                if (user == null || !user.get("password").getAsString().equals(form.get("password")))
                    return oauthError("invalid_grant", "invalid_username_or_password");
                // Token answers carry no Cache-Control: no-store header, unlike an OAuth token
                // endpoint, which must send one.
                return reply(200, issue(user.get("id").getAsString(), form.get("scope"), true));
            case "refresh_token":
                String subject = refreshTokens.remove(form.get("refresh_token"));
                if (subject == null) return oauthError("invalid_grant", "invalid refresh token");
                return reply(200, issue(subject, form.get("scope"), true));
            case "client_credentials":
                JsonObject client = clients.get(form.get("client_id"));
                if (client == null || !client.get("secret").getAsString().equals(form.get("client_secret")))
                    return oauthError("invalid_client", "unknown client or wrong secret");
                return reply(200, issue(form.get("client_id"), form.get("scope"), false));
            default:
                return oauthError("unsupported_grant_type", grant);
        }
    }

    private JsonObject issue(String subject, String scope, boolean withRefreshToken) {
        long now = Instant.now().getEpochSecond();
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", subject);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + accessTokenLifetime);
        claims.addProperty("jti", randomHex(8));
        String unsigned = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + base64(claims.toString());
        JsonObject token = new JsonObject();
        token.addProperty("access_token", unsigned + "." + sign(unsigned));
        token.addProperty("expires_in", accessTokenLifetime);
        token.addProperty("token_type", "Bearer");
        token.addProperty("scope", scope);
        if (withRefreshToken) {
            String refreshToken = randomHex(32);
            refreshTokens.put(refreshToken, subject);
            token.addProperty("refresh_token", refreshToken);
        }
        return token;
    }

    /** The subject of a valid, unexpired Bearer token that this server signed, else null. */
    private String subject(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        String[] parts = authorization.substring(7).split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(parts[2].getBytes(StandardCharsets.US_ASCII),
                sign(parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII))) return null;
        JsonObject claims = json(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        if (claims.get("exp").getAsLong() <= Instant.now().getEpochSecond()) return null;
        return claims.get("sub").getAsString();
    }

    private Object[] registerClient(String subject, JsonObject request) {
        if (subject == null || find("users", "id", subject) == null) return reply(401, null);
        String id = request.get("id").getAsString();
        if (clients.containsKey(id)) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 409);
            error.addProperty("message", "Client " + id + " already exists");
            return reply(409, error);
        }
        JsonObject client = new JsonObject();
        client.addProperty("id", id);
        client.add("name", request.get("name"));
        client.addProperty("identifier", clients.size() + 1);
        client.addProperty("secret", randomHex(24));
        client.add("roles", request.get("roles"));
        clients.put(id, client);
        return reply(201, client);
    }

    // endregion

    // region parking API

    private Object[] style(String appCode) {
        for (JsonElement element : data.getAsJsonArray("styles")) {
            JsonObject style = element.getAsJsonObject();
            if (!style.get("AppCode").getAsString().equals(appCode)) continue;
            JsonObject model = new JsonObject();
            model.add("AppCode", style.get("AppCode"));
            model.add("Logo", style.get("Logo"));
            for (Map.Entry<String, JsonElement> color : style.getAsJsonObject("colors").entrySet()) {
                JsonObject value = new JsonObject();
                value.addProperty("Name", Character.toLowerCase(color.getKey().charAt(0)) + color.getKey().substring(1));
                value.add("LightColor", color.getValue().getAsJsonArray().get(0));
                value.add("DarkColor", color.getValue().getAsJsonArray().get(1));
                model.add(color.getKey(), value);
            }
            return reply(200, model);
        }
        return reply(404, null);
    }

    private Object[] validation(JsonObject request) {
        String identification = request.get("identification").getAsString();
        int type = identificationType(request.get("identificationType"));
        JsonObject card = find("cashierCards", "identification", identification);
        if (card != null) {
            JsonObject answer = model(identification, type, 0);
            JsonElement pin = request.get("pinCode");
            if (pin == null || pin.isJsonNull() || !card.get("pin").getAsString().equals(pin.getAsString())) {
                answer.addProperty("result", 24);
                answer.addProperty("pinRequired", true);
                return reply(200, answer);
            }
            answer.add("cashierId", card.get("cashierId"));
            answer.add("automaticLogout", card.get("automaticLogout"));
            answer.getAsJsonArray("displayText").add("Cashier " + card.get("cashierId").getAsString());
            answer.getAsJsonArray("displayText").add("Logged in");
            return reply(200, answer);
        }
        JsonObject ticket = find("tickets", "identification", identification);
        return ticket == null ? reply(404, null) : reply(200, ticketState(ticket, type));
    }

    private Object[] execute(JsonObject request) {
        String identification = request.get("identification").getAsString();
        JsonObject ticket = find("tickets", "identification", identification);
        if (ticket == null) return reply(404, null);
        String actionId = request.get("actionId").getAsString();
        JsonArray offered = ticketState(ticket, 0).getAsJsonArray("actions");
        for (JsonElement action : offered) {
            if (action.getAsJsonObject().get("number").getAsString().equals(actionId)) {
                appliedActions.put(identification, action.getAsJsonObject().get("label").getAsString());
                return reply(200, ticketState(ticket, request.get("identificationType").getAsInt()));
            }
        }
        JsonObject error = new JsonObject();
        error.addProperty("Title", "Validation");
        error.addProperty("Message", "Action " + actionId + " is not offered for " + identification);
        error.addProperty("Level", "Error");
        return reply(400, error);
    }

    private Object[] amount(JsonObject request) {
        JsonObject ticket = find("tickets", "identification", request.get("identification").getAsString());
        if (ticket == null) return reply(404, null);
        Instant now = Instant.now();
        Instant entry = entryTime(ticket);
        JsonObject option = new JsonObject();
        option.addProperty("reference", "PAY-" + ticket.get("identification").getAsString());
        option.addProperty("amount", owed(ticket));
        JsonArray options = new JsonArray();
        options.add(option);
        JsonObject answer = new JsonObject();
        answer.addProperty("isValid", true);
        answer.addProperty("utcRequestTime", now.toString());
        answer.addProperty("utcEntryTime", entry.toString());
        answer.addProperty("duration", (now.getEpochSecond() - entry.getEpochSecond()) / 60);
        answer.addProperty("identificationType", request.get("identificationType").getAsInt());
        answer.add("displayText", ticketState(ticket, 0).get("displayText"));
        answer.add("paymentOptions", options);
        answer.add("hri", ticket.get("identification"));
        answer.addProperty("transactionId", ++transactions);
        return reply(200, answer);
    }

    /** The ticket as the API shows it: its actions until one is applied, then the applied one. */
    private JsonObject ticketState(JsonObject ticket, int type) {
        String identification = ticket.get("identification").getAsString();
        String applied = appliedActions.get(identification);
        JsonObject answer = model(identification, type, applied == null ? 2 : 1);
        JsonArray displayText = answer.getAsJsonArray("displayText");
        displayText.add("Ticket " + identification);
        if (applied == null) {
            displayText.add(String.format(Locale.ROOT, "To pay: %.2f", owed(ticket)));
            displayText.add("Make your choice");
            answer.add("actions", ticket.get("actions"));
        } else {
            displayText.add("Validated: " + applied);
        }
        return answer;
    }

    private JsonObject model(String identification, int type, int status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("identification", identification);
        answer.addProperty("identificationType", type);
        answer.add("displayText", new JsonArray());
        answer.add("actions", new JsonArray());
        answer.addProperty("timeout", "00:00:20");
        answer.addProperty("result", 0);
        return answer;
    }

    private Instant entryTime(JsonObject ticket) {
        return started.minusSeconds(60L * ticket.get("entryMinutesAgo").getAsLong());
    }

    /** Every started hour costs the ticket's hourly price. */
    private double owed(JsonObject ticket) {
        long minutes = (Instant.now().getEpochSecond() - entryTime(ticket).getEpochSecond()) / 60;
        return Math.ceil(minutes / 60.0) * ticket.get("pricePerHour").getAsDouble();
    }

    private JsonObject keepAlive(JsonObject terminal) {
        JsonObject settings = new JsonObject();
        settings.add("KeepAliveTimeout", terminal.get("keepAliveTimeout"));
        return settings;
    }

    // endregion

    private static int identificationType(JsonElement type) {
        if (type == null || type.isJsonNull()) return IDENTIFICATION_TYPES.indexOf("Manual");
        int index = IDENTIFICATION_TYPES.indexOf(type.getAsString());
        return index >= 0 ? index : type.getAsInt();
    }

    private JsonObject find(String list, String field, String value) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(field).getAsString().equalsIgnoreCase(String.valueOf(value))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject success(boolean success) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Success", success);
        return answer;
    }

    private static Object[] oauthError(String error, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("error_description", description);
        return reply(400, body);
    }

    private static Object[] reply(int code, JsonElement body) {
        return new Object[]{code, body};
    }

    private static JsonObject json(String text) {
        return new Gson().fromJson(text, JsonObject.class);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        return query == null ? null : form(query).get(name);
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.US_ASCII)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
