// Part of the backend stand-in (stubs/server): the reference data the real servers' operators
// configure (products, resources, organisations and challenges, HLS institutions, prices).
package ixsanex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Read from seed.json beside this source tree. "${name}" values are configuration made once per
 * store (Store.secrets): the BGM app ID and signature the BGM API accepts, the wallet's keys and
 * the token contract's address. Challenge dates are given relative to the day the stand-in
 * starts, so the seed challenges are scheduled, running and completed whenever it runs.
 */
final class Catalogue {

    final JsonObject seed;
    final Path seedFile;
    final long loadedAt;
    private final LocalDate today;
    final List<JsonObject> resources = new ArrayList<>();

    Catalogue(Path seedFile, Store store) throws IOException {
        this.seedFile = seedFile;
        makeSecrets(store);
        String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\\$\\{([A-Za-z.]+)\\}").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = store.secrets.get(m.group(1));
            if (value == null) {
                throw new IOException("seed.json names an unknown value " + m.group());
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        this.seed = JsonParser.parseString(sb.toString()).getAsJsonObject();
        this.loadedAt = Store.now();
        this.today = LocalDate.now(ZoneOffset.UTC);
        buildResources();
    }

    private static void makeSecrets(Store store) {
        Map<String, String> s = store.secrets;
        putIfAbsent(s, "bgm.appID", "app-" + Store.randomHex(8));
        putIfAbsent(s, "bgm.appSignature", Store.randomHex(32));
        putIfAbsent(s, "wallet.apiKey", Store.randomHex(17).toUpperCase());
        putIfAbsent(s, "wallet.appKey", Store.randomHex(16));
        putIfAbsent(s, "wallet.appIV", Store.randomHex(8));
        putIfAbsent(s, "wallet.tokenAddress", "0x" + Store.randomHex(20));
        putIfAbsent(s, "wallet.treasury", "0x" + Store.randomHex(20));
    }

    private static void putIfAbsent(Map<String, String> map, String key, String value) {
        if (!map.containsKey(key)) {
            map.put(key, value);
        }
    }

    /** One IxsanexResourceData per seed resource and locale, numbered in seed order. */
    private void buildResources() {
        String stamp = Dates.iso(loadedAt);
        int id = 1;
        for (JsonElement e : seed.getAsJsonArray("resources")) {
            JsonObject r = e.getAsJsonObject();
            for (JsonElement locale : r.getAsJsonArray("locales")) {
                JsonObject res = new JsonObject();
                res.addProperty("ixsanexResourceID", id++);
                res.addProperty("mainCategory", r.get("mainCategory").getAsString());
                res.addProperty("subCategory", r.get("subCategory").getAsString());
                res.addProperty("resID", r.get("resID").getAsString());
                res.addProperty("locale", locale.getAsString());
                res.add("value", r.get("value").deepCopy());
                res.addProperty("mimeContent", r.has("mimeContent") ? r.get("mimeContent").getAsString() : "application/json");
                res.addProperty("createdAt", stamp);
                res.addProperty("updatedAt", stamp);
                res.addProperty("isDeleted", 0);
                resources.add(res);
            }
        }
    }

    /** A file the seed names, relative to the seed's folder. */
    Path file(String name) {
        return seedFile.toAbsolutePath().resolveSibling(name);
    }

    int integer(String key) {
        return seed.get(key).getAsInt();
    }

    JsonObject ethereum() {
        return seed.getAsJsonObject("ethereum");
    }

    JsonObject product(String productCode) {
        if (productCode == null) {
            return null;
        }
        for (JsonElement e : seed.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("productCode").getAsString().equals(productCode)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The Sense scale product (the first product of type "scale"), or null. */
    JsonObject scaleProduct() {
        for (JsonElement e : seed.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("type").getAsString().equals("scale")) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonArray array(String key) {
        JsonArray a = seed.getAsJsonArray(key);
        return a == null ? new JsonArray() : a;
    }

    /** The organisation whose members have this email's domain, or null. */
    JsonObject organisationOf(String email) {
        return byDomain("organisations", email);
    }

    /** The HLS institution whose members have this email's domain, or null. */
    JsonObject institutionOf(String email) {
        return byDomain("hlsInstitutions", email);
    }

    private JsonObject byDomain(String key, String email) {
        if (email == null || !email.contains("@")) {
            return null;
        }
        String domain = email.substring(email.indexOf('@') + 1).toLowerCase();
        for (JsonElement e : array(key)) {
            if (e.getAsJsonObject().get("memberEmailDomain").getAsString().equalsIgnoreCase(domain)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject organisation(int serviceID) {
        for (JsonElement e : array("organisations")) {
            if (e.getAsJsonObject().get("serviceID").getAsInt() == serviceID) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    List<JsonObject> challenges() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array("challenges")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    JsonObject challenge(int id) {
        for (JsonObject c : challenges()) {
            if (c.get("id").getAsInt() == id) {
                return c;
            }
        }
        return null;
    }

    /** First day of the challenge (UTC). */
    LocalDate challengeStart(JsonObject c) {
        return today.plusDays(c.get("startOffsetDays").getAsInt());
    }

    /** Last day of the challenge (UTC), inclusive. */
    LocalDate challengeEnd(JsonObject c) {
        return challengeStart(c).plusDays(c.get("durationDays").getAsInt() - 1);
    }
}
