// Part of the backend stand-in (stubs/server): the blood-glucose prediction API the BGM SDK
// (sg.drasanor.bgmsdk, com.prirelix) calls.
package ixsanex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Locale;

/**
 * The app authenticates with the app ID and signature the app backend hands out as the
 * bgm.sdk.appID / bgm.sdk.appSignature resources, then calls with the session token as bearer.
 * Errors come as ErrorRes {success:false, error | errors | data.error} with the ErrorConsts names
 * the SDK maps to its exceptions.
 *
 * <p>The prediction is a plain rule over what is posted: the root mean square of the successive
 * differences of the "hrv" values (RMSSD) gives an estimate in mmol/L (5.5 + (35 - RMSSD) x 0.04),
 * raised by 2.0 for a user with diabetes, 0.5 for a BMI over 30 and 0.3 over the age of 50, kept
 * within 2.5..20; below 3.9 is low, above 7.8 high, else normal.
 */
final class BgmApi {

    private final Store store;
    private final Catalogue catalogue;

    BgmApi(Store store, Catalogue catalogue) {
        this.store = store;
        this.catalogue = catalogue;
    }

    void handle(Http http) throws IOException {
        String path = http.path;
        if (path.startsWith("/api/user") || path.startsWith("/api/hrv")) {
            http.sendJson(410, error("NOT_ALLOWED"));
            return;
        }
        if (http.method.equals("POST") && path.equals("/api/v2/auth/session")) {
            authenticate(http);
            return;
        }
        boolean user = http.method.equals("POST") && path.equals("/api/v2/user");
        boolean update = http.method.equals("PUT") && path.startsWith("/api/v2/user/");
        boolean measure = http.method.equals("POST") && path.equals("/api/v2/hrv");
        if (!user && !update && !measure) {
            http.sendJson(404, dataError("Not found: " + http.method + " " + path));
            return;
        }
        JsonObject denied = checkSession(http);
        if (denied != null) {
            http.sendJson(401, denied);
            return;
        }
        JsonObject body = http.bodyJson();
        if (body == null) {
            http.sendJson(400, error("MISSING_CREDENTIALS"));
        } else if (user) {
            saveUser(http, null, body);
        } else if (update) {
            saveUser(http, path.substring("/api/v2/user/".length()), body);
        } else {
            predict(http, body);
        }
    }

    private static JsonObject error(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error", code);
        return o;
    }

    private static JsonObject dataError(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        JsonObject data = new JsonObject();
        data.addProperty("error", message);
        o.add("data", data);
        return o;
    }

    private void authenticate(Http http) throws IOException {
        String appID = http.header("x-app-id");
        JsonObject body = http.bodyJson();
        String signature = MainBackend.string(body, "appSignature");
        if (appID == null || signature == null) {
            http.sendJson(400, error("MISSING_CREDENTIALS"));
            return;
        }
        if (!appID.equals(store.secrets.get("bgm.appID"))) {
            http.sendJson(401, error("APP_ID_NOT_FOUND"));
            return;
        }
        if (!signature.equals(store.secrets.get("bgm.appSignature"))) {
            http.sendJson(401, error("INVALID_CREDENTIALS"));
            return;
        }
        Store.BgmSession session = new Store.BgmSession();
        session.appID = appID;
        long minutes = catalogue.integer("bgmSessionMinutes");
        session.expiresAt = Store.now() + minutes * 60_000L;
        String token = Store.randomToken();
        store.bgmSessions.put(token, session);
        JsonObject data = new JsonObject();
        data.addProperty("sessionToken", token);
        data.addProperty("expiresIn", minutes * 60);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("data", data);
        http.sendJson(200, reply);
    }

    /** Null when the bearer is a live session of the app the x-app-id header names. */
    private JsonObject checkSession(Http http) {
        String appID = http.header("x-app-id");
        if (appID == null) {
            return error("MISSING_CREDENTIALS");
        }
        if (!appID.equals(store.secrets.get("bgm.appID"))) {
            return error("APP_ID_NOT_FOUND");
        }
        String token = http.bearer();
        Store.BgmSession session = token == null ? null : store.bgmSessions.get(token);
        if (session == null) {
            return error("UNAUTHORIZED");
        }
        if (session.expiresAt < Store.now()) {
            store.bgmSessions.remove(token);
            return error("TOKEN_EXPIRED");
        }
        if (!session.appID.equals(appID)) {
            return error("NOT_ALLOWED");
        }
        return null;
    }

    private static void check(JsonArray errors, JsonObject body, String field, double min, double max) {
        JsonElement e = body.get(field);
        if (e == null || e.isJsonNull()) {
            return;
        }
        double v = e.getAsDouble();
        if (v < min || v > max) {
            JsonObject err = new JsonObject();
            err.addProperty("field", field);
            err.addProperty("message", field + " must be between " + (long) min + " and " + (long) max);
            errors.add(err);
        }
    }

    private void saveUser(Http http, String id, JsonObject body) throws IOException {
        JsonArray errors = new JsonArray();
        String gender = MainBackend.string(body, "gender");
        if (gender == null || !(gender.equals("male") || gender.equals("female"))) {
            JsonObject err = new JsonObject();
            err.addProperty("field", "gender");
            err.addProperty("message", "gender must be male or female");
            errors.add(err);
        }
        check(errors, body, "age", 1, 120);
        check(errors, body, "height", 50, 250);
        check(errors, body, "weight", 20, 300);
        if (errors.size() > 0) {
            JsonObject reply = new JsonObject();
            reply.addProperty("success", false);
            reply.add("errors", errors);
            http.sendJson(400, reply);
            return;
        }
        if (id == null) {
            id = Integer.toString(store.nextBgmUserID++);
        } else if (!store.bgmUsers.containsKey(id)) {
            http.sendJson(404, dataError("User not found"));
            return;
        }
        JsonObject user = body.deepCopy();
        user.addProperty("id", id);
        user.addProperty("updatedAt", Dates.iso(Store.now()));
        store.bgmUsers.put(id, user);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("user_id", id);
        http.sendJson(200, reply);
    }

    private void predict(Http http, JsonObject body) throws IOException {
        String model = MainBackend.string(body, "wearable_model_no");
        JsonObject product = catalogue.product(model);
        if (product == null || !product.has("bgmModel") || !product.get("bgmModel").getAsBoolean()) {
            http.sendJson(400, error("NO_HARDWARE_MODEL"));
            return;
        }
        JsonObject values = MainBackend.object(body, "values");
        JsonArray hrv = values == null ? null : MainBackend.array(values, "hrv");
        if (hrv == null || hrv.size() < 2) {
            JsonObject reply = new JsonObject();
            reply.addProperty("success", false);
            JsonArray errors = new JsonArray();
            JsonObject err = new JsonObject();
            err.addProperty("field", "values.hrv");
            err.addProperty("message", "at least two values are needed");
            errors.add(err);
            reply.add("errors", errors);
            http.sendJson(400, reply);
            return;
        }
        JsonObject user = null;
        String userID = MainBackend.string(body, "user_id");
        if (userID != null) {
            user = store.bgmUsers.get(userID);
            if (user == null) {
                http.sendJson(404, dataError("User not found"));
                return;
            }
        }
        double sum = 0;
        for (int i = 1; i < hrv.size(); i++) {
            double d = hrv.get(i).getAsDouble() - hrv.get(i - 1).getAsDouble();
            sum += d * d;
        }
        double rmssd = Math.sqrt(sum / (hrv.size() - 1));
        double estimate = 5.5 + (35 - rmssd) * 0.04;
        if (user != null) {
            if (user.has("hasDiabetes") && !user.get("hasDiabetes").isJsonNull() && user.get("hasDiabetes").getAsBoolean()) {
                estimate += 2.0;
            }
            if (user.has("height") && user.has("weight")) {
                double m = user.get("height").getAsDouble() / 100.0;
                if (m > 0 && user.get("weight").getAsDouble() / (m * m) > 30) {
                    estimate += 0.5;
                }
            }
            if (user.has("age") && user.get("age").getAsInt() > 50) {
                estimate += 0.3;
            }
        }
        estimate = Math.max(2.5, Math.min(20, estimate));
        String level = estimate < 3.9 ? "low" : estimate > 7.8 ? "high" : "normal";
        String text = String.format(Locale.US, "Predicted blood glucose is %s (%.1f mmol/L)", level, estimate);

        JsonObject measurement = body.deepCopy();
        measurement.addProperty("rmssd", rmssd);
        measurement.addProperty("estimate", estimate);
        measurement.addProperty("result", level);
        measurement.addProperty("receivedAt", Dates.iso(Store.now()));
        store.bgmMeasurements.add(measurement);

        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("data", text);
        http.sendJson(200, reply);
    }
}
