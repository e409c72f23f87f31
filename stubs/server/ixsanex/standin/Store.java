// Part of the backend stand-in (stubs/server): everything the servers keep, in memory, optionally
// saved to a JSON file.
package ixsanex.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The state of all stand-in servers. Plain fields so that Gson writes and reads it whole; records
 * the app sends are kept as the JSON objects it sent. Every service works under the Store's lock
 * (synchronized on the Store).
 */
public final class Store {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson FILE_GSON = new GsonBuilder().setPrettyPrinting().create();

    /** A member account of the main backend. */
    public static final class Account {
        public int userID;
        public String email;
        /** The password as the app sends it (already hashed by the app); null for Facebook-only. */
        public String password;
        public String facebookID;
        public boolean verified;
        public String signUpToken;
        public String resetToken;
        /** The member's activation key at the HLS portal (members of an HLS institution). */
        public String hlsActivation;
        /** The profile (IxsanexUser JSON) without the fields the server owns. */
        public JsonObject appUser = new JsonObject();
        /** Sign-up progress, Config.SIGNUP_STATUS order: 0 none, 1 verified, 2 profile, 3 device. */
        public int signUpStatus;
        public long createdAt;
        public long updatedAt;
        /** Trackers paired to the member, in the shape IxsanexDeviceAdapter reads. */
        public List<JsonObject> trackers = new ArrayList<>();
        /** The serial number the member's last validateSerialNumber checked, kept by the next registerTracker. */
        public String validatedSerial;
        /** MAC addresses of the scales the member is a user of. */
        public Set<String> scales = new LinkedHashSet<>();
        public JsonArray alarms = new JsonArray();
        public JsonArray notifications = new JsonArray();
        public JsonArray userOptions = new JsonArray();
        public JsonArray presetRHR = new JsonArray();
        public JsonObject moveAlert;
        public JsonArray lastSyncDates = new JsonArray();
        public List<JsonObject> pairingHistories = new ArrayList<>();
        /** Synced records by kind (the GeneralRequest list name), then by record key. */
        public Map<String, Map<String, JsonObject>> records = new LinkedHashMap<>();
        /** The KiKiKoin wallet the app reported (createWallet), or null. */
        public JsonObject wallet;
        /** Whether the wallet got its gas money from the treasury. */
        public boolean walletFunded;
        /** Days already rewarded with KiKiKoin for reaching the steps goal. */
        public Set<String> rewardedDays = new LinkedHashSet<>();
    }

    /** A login session of the main backend; its token is also the challenge portal's bearer. */
    public static final class Session {
        public int userID;
        public String deviceID;
        public long createdAt;
        public long lastUsed;
    }

    /** A Sense scale and its users (members and manual users), by slot number. */
    public static final class Scale {
        public String macAddress;
        public String productCode;
        public String deviceName;
        public String version;
        public String firmwareVersion;
        public String password;
        public int ownerUserID;
        public List<JsonObject> users = new ArrayList<>();
    }

    /** A tracker known to the backend, by its steps tracker token. */
    public static final class TrackerOwner {
        public int userID;
        public String productCode;
        public String serialNumber;
        public String licenceKey;
    }

    /** A Healthy Living Score portal login. */
    public static final class HlsToken {
        public String email;
        public String session;
        public long expiresAt;
    }

    /** A session of the BGM API. */
    public static final class BgmSession {
        public String appID;
        public long expiresAt;
    }

    /** A challenge participant (one per corporate member). */
    public static final class Participant {
        public int id;
        public int userID;
        public int serviceID;
        public boolean suspended;
    }

    /** A member's entry in a challenge. */
    public static final class Entry {
        public int participantID;
        public int teamID;
        /** A (active) or W (withdrawn). */
        public String status;
        public long joinedAt;
    }

    /** One transaction on the stand-in Ethereum chain. */
    public static final class ChainTx {
        public String hash;
        public long blockNumber;
        public long timeStamp;
        public String from;
        public String to;
        /** Wei for a coin transfer, token units for a token transfer. */
        public String value;
        /** The token contract for a token transfer, null for a coin transfer. */
        public String contractAddress;
        public long nonce;
        public String reason;
    }

    // main backend
    public int nextUserID = 1;
    public int nextID = 1;
    public Map<String, Account> accounts = new LinkedHashMap<>();
    public Map<String, Session> sessions = new LinkedHashMap<>();
    /** Phones by device ID (PhoneDevice JSON plus "userID" once a member is signed in on it). */
    public Map<String, JsonObject> phones = new LinkedHashMap<>();
    public Map<String, Scale> scalesByMac = new LinkedHashMap<>();
    public Map<String, TrackerOwner> trackersByToken = new LinkedHashMap<>();
    public Map<String, JsonObject> unpairRequests = new LinkedHashMap<>();
    public List<JsonObject> reports = new ArrayList<>();
    public List<JsonObject> acknowledgedPushNotifications = new ArrayList<>();
    /** Mails the backend would have sent (verification, password reset, support report). */
    public List<JsonObject> outbox = new ArrayList<>();

    // configuration values made once for this stand-in (BGM app credentials, wallet keys)
    public Map<String, String> secrets = new LinkedHashMap<>();

    // challenge portal
    public Map<String, Participant> participantsByUser = new LinkedHashMap<>();
    /** Entries by challenge ID, then by user ID. */
    public Map<String, Map<String, Entry>> entries = new LinkedHashMap<>();
    /** The team each member's latest invitation named, by challenge ID, then by user ID. */
    public Map<String, Map<String, Integer>> invitedTeams = new LinkedHashMap<>();

    // HLS portal
    public Map<String, HlsToken> hlsTokens = new LinkedHashMap<>();

    // BGM API
    public Map<String, BgmSession> bgmSessions = new LinkedHashMap<>();
    public int nextBgmUserID = 1;
    public Map<String, JsonObject> bgmUsers = new LinkedHashMap<>();
    public List<JsonObject> bgmMeasurements = new ArrayList<>();

    // Facebook: its users by ID (id, name, email, password) and the app's access tokens
    // (userID, scopes)
    public Map<String, JsonObject> facebookUsers = new LinkedHashMap<>();
    public Map<String, JsonObject> facebookTokens = new LinkedHashMap<>();

    // Ethereum chain
    public long blockNumber;
    public Map<String, String> ethBalances = new LinkedHashMap<>();
    /** Token balances by contract address, then by holder address (lower case). */
    public Map<String, Map<String, String>> tokenBalances = new LinkedHashMap<>();
    public Map<String, Long> nonces = new LinkedHashMap<>();
    public List<ChainTx> transactions = new ArrayList<>();

    static long now() {
        return System.currentTimeMillis();
    }

    synchronized int newID() {
        return nextID++;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String randomToken() {
        return randomHex(24);
    }

    Account account(int userID) {
        return accounts.get(Integer.toString(userID));
    }

    Account accountByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email.trim())) {
                return a;
            }
        }
        return null;
    }

    Map<String, JsonObject> records(Account account, String kind) {
        Map<String, JsonObject> map = account.records.get(kind);
        if (map == null) {
            map = new LinkedHashMap<>();
            account.records.put(kind, map);
        }
        return map;
    }

    /** The mails sent to this address, oldest first. */
    public synchronized List<JsonObject> mailsTo(String email) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject mail : outbox) {
            if (mail.get("to").getAsString().equalsIgnoreCase(email)) {
                list.add(mail);
            }
        }
        return list;
    }

    static Store load(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Store store = FILE_GSON.fromJson(reader, Store.class);
            return store == null ? new Store() : store;
        }
    }

    synchronized void save(Path file) throws IOException {
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try (Writer writer = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
            FILE_GSON.toJson(this, writer);
        }
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
