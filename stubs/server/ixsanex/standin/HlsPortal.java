// Part of the backend stand-in (stubs/server): the Healthy Lifestyle Score portal.
package ixsanex.standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Map;

/**
 * Members of an HLS institution (seed.json: by email domain) log in with the activation key
 * the app backend gave them in the profile's hlsData, and get a token for a while
 * (hlsTokenMinutes). The weekly score (Monday to Sunday) is worked out from the member's synced
 * day totals: for each day, how much of the steps, active-time and sleep goals of the profile
 * it reached (each capped at 1), averaged over the week's days with data, as 0..100.
 */
final class HlsPortal {

    private static final double DEFAULT_STEPS_GOAL = 10000;
    private static final double DEFAULT_ACTIVE_GOAL = 30;
    private static final double DEFAULT_SLEEP_GOAL = 480;

    private final Store store;
    private final Catalogue catalogue;

    HlsPortal(Store store, Catalogue catalogue) {
        this.store = store;
        this.catalogue = catalogue;
    }

    static String activationKey(Store store, Store.Account a) {
        if (a.hlsActivation == null) {
            a.hlsActivation = Store.randomHex(12);
        }
        return a.hlsActivation;
    }

    void handle(Http http) throws IOException {
        Map<String, String> q = http.query;
        switch (http.path) {
            case "/api/auth/login":
                http.sendJson(200, login(q));
                break;
            case "/api/auth/checkToken": {
                JsonObject reply = new JsonObject();
                boolean valid = member(q) != null;
                reply.addProperty("status", valid ? "success" : "fail");
                if (!valid) {
                    reply.addProperty("message", "The token is not valid or has expired.");
                }
                http.sendJson(200, reply);
                break;
            }
            case "/api/score":
                http.sendJson(200, score(q));
                break;
            case "/":
                webPage(http);
                break;
            default:
                http.sendText(404, "text/plain", "Not found: " + http.path);
        }
    }

    private JsonObject login(Map<String, String> q) {
        JsonObject reply = new JsonObject();
        Store.Account a = store.accountByEmail(q.get("u"));
        JsonObject institution = a == null ? null : catalogue.institutionOf(a.email);
        String activation = q.get("activation");
        if (institution == null || a.hlsActivation == null || !a.hlsActivation.equals(activation)
                || (q.containsKey("institution") && !q.get("institution").equals(institution.get("institutionID").getAsString()))
                || (q.containsKey("profile") && !q.get("profile").equals("P" + a.userID))) {
            reply.addProperty("status", "fail");
            reply.addProperty("message", "The member is not activated at this portal.");
            return reply;
        }
        Store.HlsToken token = new Store.HlsToken();
        token.email = a.email;
        token.session = q.get("session");
        token.expiresAt = Store.now() + catalogue.integer("hlsTokenMinutes") * 60_000L;
        String id = Store.randomHex(16);
        store.hlsTokens.put(id, token);
        JsonObject data = new JsonObject();
        data.addProperty("token_id", id);
        // The last weekly cycle worked out: the week that ended last Sunday.
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        data.addProperty("last_aggr_cycle", today.minusDays(today.getDayOfWeek().getValue()).toString());
        reply.addProperty("status", "success");
        reply.add("data", data);
        return reply;
    }

    private Store.Account member(Map<String, String> q) {
        String id = q.get("t");
        Store.HlsToken token = id == null ? null : store.hlsTokens.get(id);
        if (token == null || token.expiresAt < Store.now() || !token.email.equalsIgnoreCase(q.get("u"))) {
            return null;
        }
        return store.accountByEmail(token.email);
    }

    private JsonObject score(Map<String, String> q) {
        Store.Account a = member(q);
        if (a == null) {
            return new JsonObject();
        }
        LocalDate date = Dates.localDay(q.get("date"));
        if (date == null) {
            date = LocalDate.now(ZoneOffset.UTC);
        }
        JsonObject weekly = weeklyScore(a, date);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        JsonObject data = new JsonObject();
        if (weekly != null) {
            JsonObject doc = new JsonObject();
            doc.add("weeklyScore", weekly);
            data.addProperty("obtainHealtyLivingScore", doc.toString());
        }
        reply.add("data", data);
        return reply;
    }

    /** The score of the week holding this day, or null when no day of it has data. */
    JsonObject weeklyScore(Store.Account a, LocalDate day) {
        LocalDate start = day.with(DayOfWeek.MONDAY);
        LocalDate end = start.plusDays(6);
        double stepsGoal = goal(a, "stepsGoal", DEFAULT_STEPS_GOAL);
        double activeGoal = goal(a, "activeMinutesGoal", DEFAULT_ACTIVE_GOAL);
        double sleepGoal = goal(a, "sleepTimeGoal", DEFAULT_SLEEP_GOAL);
        double total = 0;
        int days = 0;
        for (JsonObject r : store.records(a, Records.FITNESS.list).values()) {
            String unit = MainBackend.string(r, "timeUnit");
            LocalDate d = Dates.localDay(MainBackend.string(r, "date"));
            if ((unit != null && !unit.equals("0")) || d == null || d.isBefore(start) || d.isAfter(end)) {
                continue;
            }
            double steps = Math.min(1, number(r, "steps") / stepsGoal);
            double active = Math.min(1, number(r, "activeTime") / activeGoal);
            double sleep = Math.min(1, number(r, "sleepTime") / sleepGoal);
            total += (steps + active + sleep) / 3;
            days++;
        }
        if (days == 0) {
            return null;
        }
        int hls = (int) Math.round(100 * total / days);
        JsonObject weekly = new JsonObject();
        weekly.addProperty("aggrStartDate", start.toString());
        weekly.addProperty("aggrEndDate", end.toString());
        weekly.addProperty("hls", hls);
        weekly.addProperty("hlsCategory", category(hls));
        return weekly;
    }

    private static double goal(Store.Account a, String field, double fallback) {
        double g = number(a.appUser, field);
        return g > 0 ? g : fallback;
    }

    private static double number(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsDouble() : 0;
    }

    static String category(int hls) {
        if (hls < 20) {
            return "Very Poor";
        } else if (hls < 40) {
            return "Poor";
        } else if (hls < 50) {
            return "Below Avg";
        } else if (hls < 60) {
            return "Average";
        } else if (hls < 75) {
            return "Good";
        } else if (hls < 90) {
            return "Very Good";
        }
        return "Excellent";
    }

    /** The page the app's web view opens (?u=&t=&locale=): the member's last four weekly scores. */
    private void webPage(Http http) throws IOException {
        Store.Account a = member(http.query);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>Healthy Living Score</title></head><body>");
        if (a == null) {
            html.append("<h1>Healthy Living Score</h1><p>Your session has expired. Please open the score again from the app.</p>");
        } else {
            html.append("<h1>Healthy Living Score</h1><table><tr><th>Week</th><th>Score</th><th>Category</th></tr>");
            LocalDate day = LocalDate.now(ZoneOffset.UTC);
            for (int i = 0; i < 4; i++, day = day.minusWeeks(1)) {
                JsonObject w = weeklyScore(a, day);
                if (w != null) {
                    html.append("<tr><td>").append(w.get("aggrStartDate").getAsString()).append(" to ")
                            .append(w.get("aggrEndDate").getAsString()).append("</td><td>").append(w.get("hls").getAsInt())
                            .append("</td><td>").append(w.get("hlsCategory").getAsString()).append("</td></tr>");
                }
            }
            html.append("</table>");
        }
        html.append("</body></html>");
        http.sendText(200, "text/html; charset=utf-8", html.toString());
    }
}
