// Part of the backend stand-in (stubs/server): Facebook's side of "Log in with Facebook" -- its
// login dialog (m.facebook.com) and the Graph API calls of that login (graph.facebook.com).
package ixsanex.standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Facebook users are made as Facebook's test-user API makes them ({@code POST
 * /{app-id}/accounts/test-users?name=...}: the reply gives the user's id, email and password;
 * the user has not logged into the app yet). The login dialog ({@code /dialog/oauth}, as the SDK
 * opens it) takes the user's email and password (a form POST to the same URL) and redirects to
 * the SDK's redirect_uri with an access token for the scopes asked for, as Facebook does; a scope
 * item that names no permission is refused ("Invalid Scopes"). Graph {@code GET /me} answers for
 * a token it gave: id and name, and email only when the token holds the email permission.
 */
final class FacebookGraph {

    /** The permissions the dialog knows. */
    private static final List<String> PERMISSIONS = Arrays.asList("public_profile", "email", "user_birthday", "user_gender", "user_friends");
    private static final long TOKEN_SECONDS = 60L * 24 * 3600;

    private final Store store;

    FacebookGraph(Store store) {
        this.store = store;
    }

    void handle(Http http) throws IOException {
        // Graph paths may start with the API version, e.g. /v7.0/me
        String path = http.path.replaceFirst("^/v\\d+\\.\\d+", "");
        Map<String, String> params = new LinkedHashMap<>(http.query);
        if (http.method.equals("POST")) {
            params.putAll(Http.parseQuery(http.bodyText()));
        }
        if (path.equals("/dialog/oauth")) {
            dialog(http, params);
        } else if (path.equals("/me") && http.method.equals("GET")) {
            me(http, params);
        } else if (path.matches("/[^/]+/accounts/test-users") && http.method.equals("POST")) {
            testUser(http, path.split("/")[1], params);
        } else {
            http.sendJson(400, error("Unsupported " + http.method.toLowerCase() + " request.", "GraphMethodException", 100));
        }
    }

    private void testUser(Http http, String appID, Map<String, String> params) throws IOException {
        // No app access token is asked for and no login_url is returned, unlike Facebook's
        // test-user API, which requires the app's access token and gives a login_url in its reply.
        String id = Long.toString(100000000000000L + store.newID());
        String name = params.getOrDefault("name", "Test User");
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("name", name);
        user.addProperty("email", name.toLowerCase().replaceAll("[^a-z]+", "_") + "_" + id + "@tfbnw.net");
        user.addProperty("password", Store.randomHex(8));
        user.addProperty("appID", appID);
        store.facebookUsers.put(id, user);
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        reply.addProperty("email", user.get("email").getAsString());
        reply.addProperty("password", user.get("password").getAsString());
        http.sendJson(200, reply);
    }

    private void dialog(Http http, Map<String, String> params) throws IOException {
        if (!http.method.equals("POST")) {
            http.sendText(200, "text/html; charset=utf-8", "<html><body><h1>Log in to Facebook</h1><form method=\"post\">"
                    + "<input name=\"email\"> <input name=\"pass\" type=\"password\"> <button>Log in</button></form></body></html>");
            return;
        }
        JsonObject user = null;
        for (JsonObject u : store.facebookUsers.values()) {
            if (u.get("email").getAsString().equalsIgnoreCase(params.getOrDefault("email", ""))
                    && u.get("password").getAsString().equals(params.get("pass"))) {
                user = u;
            }
        }
        // Here client_id and redirect_uri need only be present, while Facebook also refuses an
        // unknown app id and a redirect_uri the app has not allowed.
        if (user == null || params.get("redirect_uri") == null || params.get("client_id") == null) {
            http.sendText(200, "text/html; charset=utf-8", "<html><body>Wrong email or password.</body></html>");
            return;
        }
        List<String> scopes = new ArrayList<>();
        scopes.add("public_profile");
        List<String> invalid = new ArrayList<>();
        for (String scope : params.getOrDefault("scope", "").split(",")) {
            if (!PERMISSIONS.contains(scope) && !scope.isEmpty()) {
                invalid.add(scope);
            } else if (!scope.isEmpty() && !scopes.contains(scope)) {
                scopes.add(scope);
            }
        }
        if (!invalid.isEmpty()) {
            http.sendText(200, "text/html; charset=utf-8", "<html><body>Invalid Scopes: " + String.join(", ", invalid) + "</body></html>");
            return;
        }
        String token = Store.randomToken();
        JsonObject kept = new JsonObject();
        kept.addProperty("userID", user.get("id").getAsString());
        kept.addProperty("scopes", String.join(",", scopes));
        kept.addProperty("expires", Store.now() + TOKEN_SECONDS * 1000);
        store.facebookTokens.put(token, kept);
        long now = Store.now() / 1000;
        Map<String, String> result = new LinkedHashMap<>();
        result.put("access_token", token);
        result.put("data_access_expiration_time", Long.toString(now + 90L * 24 * 3600));
        result.put("expires_in", Long.toString(TOKEN_SECONDS));
        result.put("granted_scopes", String.join(",", scopes));
        result.put("denied_scopes", "");
        result.put("graph_domain", "facebook");
        result.put("signed_request", signedRequest(user.get("id").getAsString(), now));
        if (params.get("state") != null) {
            result.put("state", params.get("state"));
        }
        StringBuilder location = new StringBuilder(params.get("redirect_uri")).append('#');
        for (Map.Entry<String, String> e : result.entrySet()) {
            location.append(location.charAt(location.length() - 1) == '#' ? "" : "&")
                    .append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        http.exchange.getResponseHeaders().set("Location", location.toString());
        http.send(302, "text/html; charset=utf-8", new byte[0]);
    }

    private void me(Http http, Map<String, String> params) throws IOException {
        JsonObject token = params.get("access_token") == null ? null : store.facebookTokens.get(params.get("access_token"));
        if (token == null || token.get("expires").getAsLong() < Store.now()) {
            http.sendJson(400, error("Invalid OAuth access token.", "OAuthException", 190));
            return;
        }
        JsonObject user = store.facebookUsers.get(token.get("userID").getAsString());
        List<String> scopes = Arrays.asList(token.get("scopes").getAsString().split(","));
        JsonObject reply = new JsonObject();
        for (String field : params.getOrDefault("fields", "id,name").split(",")) {
            // a field may carry modifiers, e.g. picture.width(800); only the user's own fields are kept
            String name = field.split("[.(]")[0];
            String permission = name.equals("email") ? "email" : name.equals("birthday") ? "user_birthday"
                    : name.equals("gender") ? "user_gender" : "public_profile";
            if (user.has(name) && !name.equals("password") && !name.equals("appID") && scopes.contains(permission)) {
                reply.add(name, user.get(name));
            }
        }
        http.sendJson(200, reply);
    }

    /** Facebook's signed_request: base64url(HMAC-SHA256 signature) "." base64url(JSON payload). */
    private String signedRequest(String userID, long issuedAt) {
        JsonObject payload = new JsonObject();
        payload.addProperty("algorithm", "HMAC-SHA256");
        payload.addProperty("issued_at", issuedAt);
        payload.addProperty("user_id", userID);
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String body = base64.encodeToString(Http.GSON.toJson(payload).getBytes(StandardCharsets.UTF_8));
        String secret = store.secrets.computeIfAbsent("facebookAppSecret", k -> Store.randomHex(16));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return base64.encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8))) + "." + body;
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject error(String message, String type, int code) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", type);
        error.addProperty("code", code);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return reply;
    }
}
