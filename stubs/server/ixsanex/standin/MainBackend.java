// Part of the backend stand-in (stubs/server): the app backend -- one POST endpoint whose
// GeneralRequest "action" picks the operation -- plus the links its mails carry and the firmware
// downloads.
package ixsanex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Replies carry the GeneralResponse fields the app reads and a Status {code, title, message}
 * with the codes its callers handle: 0 OK, 2 duplicate user, 3 device already registered, 4 no
 * more data, 5 unknown email or user, 6 invalid user, 7 device not registered, 8 wrong email or
 * password, 9 invalid licence (every licence key: the stand-in's licence check always refuses),
 * 10 licence in use, 12 session expired, 13 wrong current password, 15 Facebook account
 * not linked, 18 device in use, 20 email already verified, 21 email not verified, 25 invalid
 * device, 31 product code not found, 36 serial number in use, 38 scale product unknown, 39
 * Facebook account without password, 40 unable to unpair.
 */
final class MainBackend {

    private static final Set<String> SERVER_OWNED_PROFILE_FIELDS = new HashSet<>(Arrays.asList(
            "userID", "email", "password", "status", "ixsanexDevices", "externalAuthUser", "hadTracker",
            "hadScale", "hadSpur", "hadSpurPlus", "hadGlo", "hadSpark", "hadSparkPlus", "hadSwift",
            "accountID", "userNo", "userStatus", "isHLSUser", "corpParticipant", "hlsData", "createdAt",
            "updatedAt"));

    private final Store store;
    private final Catalogue catalogue;
    private final Ethereum ethereum;

    MainBackend(Store store, Catalogue catalogue, Ethereum ethereum) {
        this.store = store;
        this.catalogue = catalogue;
        this.ethereum = ethereum;
    }

    void handle(Http http) throws IOException {
        if (http.path.startsWith("/DownloadFirmwareUpdateServlet")) {
            downloadFirmware(http);
        } else if (http.path.equals("/verify")) {
            verifyLink(http);
        } else if (http.path.equals("/resetPassword")) {
            resetLink(http);
        } else if (http.method.equals("POST") && (http.path.equals("/api") || http.path.equals("/api/"))) {
            JsonObject request = http.bodyJson();
            if (request == null || !request.has("action")) {
                http.sendJson(400, reply(1, "Bad request", "The request has no action."));
                return;
            }
            http.sendJson(200, act(request.get("action").getAsString(), request));
        } else {
            http.sendText(404, "text/plain; charset=utf-8", "Not found: " + http.method + " " + http.path);
        }
    }

    // region replies

    static JsonObject reply(int code, String title, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("title", title);
        status.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("status", status);
        return reply;
    }

    static JsonObject ok() {
        return reply(0, "Success", "OK");
    }

    static JsonObject sessionExpired() {
        return reply(12, "Session expired", "Your session has expired. Please log in again.");
    }

    // endregion

    private JsonObject act(String action, JsonObject req) {
        switch (action) {
            case "registerDevice":
            case "updateDevice":
                return registerDevice(action, req);
            case "signUp":
                return signUp(req);
            case "signOn":
                return signOn(req);
            case "signOff":
                return signOff(req);
            case "changePassword":
                return changePassword(req);
            case "resetPassword":
                return resetPassword(req);
            case "resendEmailVerification":
                return resendEmailVerification(req);
            case "checkEmailVerificationStatus":
                return checkEmailVerification(req);
            case "sendReport":
                return sendReport(req);
            case "getUpdates":
                return getUpdates(req);
            case "getLatestFirmwareVersions":
                return latestFirmware(req);
            case "doGetBulkFitnessData":
                return bulkFitnessData(req);
            default:
                break;
        }
        Store.Account a = member(req);
        if (a == null) {
            return sessionExpired();
        }
        switch (action) {
            case "getProfile":
                return getProfile(a, req);
            case "updateProfile":
                return updateProfile(a, req);
            case "verifyToken":
                return verifyToken(a, req);
            case "validateSerialNumber":
                return validateSerial(a, req);
            case "registerTracker":
                return registerTracker(a, req);
            case "detachDevice":
                return detachDevice(a, req);
            case "updateFirmwareVersion":
                return updateFirmwareVersion(a, req, false);
            case "startFirmwareUpdate":
                return updateFirmwareVersion(a, req, true);
            case "getPairedDevices":
                return pairedDevices(a);
            case "verifyScale":
                return verifyScale(a, req);
            case "registerSense":
                return registerSense(a, req);
            case "createSenseUser":
                return createSenseUser(a, req);
            case "updateSenseUser":
                return updateSenseUser(a, req);
            case "deleteIxsanexSenseUser":
            case "deleteManualUser":
            case "forceDeleteSenseUser":
                return deleteSenseUser(a, action, req);
            case "unpairSense":
                return unpairSense(a, req);
            case "checkUnpairRequest":
                return checkUnpairRequest(a, req);
            case "unpairSenseByRequest":
                return unpairSenseByRequest(a, req);
            case "updateAlarm":
                a.alarms = array(req, "alarms");
                return ok();
            case "updateNotification":
                a.notifications = array(req, "notifications");
                return ok();
            case "updateUserOption":
                a.userOptions = array(req, "userOptions");
                return ok();
            case "updatePresetRHR":
                a.presetRHR = array(req, "presetRHR");
                return ok();
            case "updateMoveAlert":
                a.moveAlert = req.has("moveAlert") && req.get("moveAlert").isJsonObject() ? req.getAsJsonObject("moveAlert") : null;
                return ok();
            case "acknowledgePushNotification":
                return acknowledgePush(a, req);
            case "updateLastSyncDate":
                a.lastSyncDates = array(req, "lastSyncDates");
                return ok();
            case "updatePhysicalData":
                return physicalData(a, req);
            case "updateFitnessData":
                return sync(a, req, Records.FITNESS);
            case "updateSleepPatterns":
                return sync(a, req, Records.SLEEP);
            case "updateHRData":
                return sync(a, req, Records.HEART_RATE);
            case "updateAllDayHRData":
                summariseAllDayHR(req);
                return sync(a, req, Records.ALL_DAY_HR, Records.AGG_HEART_RATE);
            case "updateAggHeartRateData":
                return sync(a, req, Records.AGG_HEART_RATE);
            case "updateAggWorkoutData":
                return sync(a, req, Records.AGG_WORKOUT);
            case "updateCompleteFitnessData":
                return completeFitnessData(a, req);
            case "deleteWorkoutData":
                return deleteWorkouts(a, req);
            case "deleteSleepPatterns":
                return deleteSleep(a, req);
            case "getRequiredData":
                return requiredData(a, req);
            case "getIxsanexResources":
                return resources(req);
            case "createWallet":
                return createWallet(a, req);
            case "getWallet":
                return getWallet(a);
            case "getTransaction":
                return getTransactions(a, req);
            default:
                return reply(1, "Unknown action", "The server does not know the action " + action + ".");
        }
    }

    // region sessions and phones

    /** The member whose session the request carries, or null when it is unknown or expired. */
    private Store.Account member(JsonObject req) {
        String token = string(req, "sessionToken");
        if (token == null) {
            return null;
        }
        Store.Session session = store.sessions.get(token);
        if (session == null) {
            return null;
        }
        long maxIdle = catalogue.integer("sessionDays") * 24L * 3600L * 1000L;
        if (Store.now() - session.lastUsed > maxIdle) {
            store.sessions.remove(token);
            return null;
        }
        session.lastUsed = Store.now();
        return store.account(session.userID);
    }

    private String newSession(Store.Account a, String deviceID) {
        String token = Store.randomToken();
        Store.Session s = new Store.Session();
        s.userID = a.userID;
        s.deviceID = deviceID;
        s.createdAt = Store.now();
        s.lastUsed = s.createdAt;
        store.sessions.put(token, s);
        if (deviceID != null && store.phones.containsKey(deviceID)) {
            store.phones.get(deviceID).addProperty("userID", a.userID);
        }
        return token;
    }

    private JsonObject registerDevice(String action, JsonObject req) {
        JsonObject device = object(req, "device");
        String deviceID = device == null ? null : string(device, "deviceID");
        if (deviceID == null) {
            return reply(7, "Device not registered", "The request names no device.");
        }
        JsonObject stored = store.phones.get(deviceID);
        boolean known = stored != null;
        JsonObject phone = device.deepCopy();
        if (known && stored.has("userID")) {
            phone.add("userID", stored.get("userID"));
        }
        Store.Account a = member(req);
        if (a != null) {
            phone.addProperty("userID", a.userID);
        }
        phone.addProperty("updatedAt", Dates.iso(Store.now()));
        store.phones.put(deviceID, phone);
        if (known && action.equals("registerDevice")) {
            return reply(3, "Device already registered", "This device was registered before; its details are updated.");
        }
        return ok();
    }

    // endregion

    // region accounts

    private JsonObject signUp(JsonObject req) {
        String email = string(req, "userName");
        JsonObject appUser = object(req, "appUser");
        if (email == null && appUser != null) {
            email = string(appUser, "email");
        }
        if (email == null || !email.contains("@")) {
            return reply(5, "Incorrect email", "The email address is not valid.");
        }
        String authType = string(req, "authType");
        boolean facebook = "FB".equalsIgnoreCase(authType);
        String password = string(req, "password");
        String facebookID = facebook ? string(object(req, "externalAuthUser"), "authID") : null;
        if (facebook ? facebookID == null : password == null || password.isEmpty()) {
            return reply(8, "Incorrect email or password", "A password is needed to sign up.");
        }
        if (store.accountByEmail(email) != null) {
            return reply(2, "Duplicate user", "An account with this email already exists.");
        }
        Store.Account a = new Store.Account();
        a.userID = store.nextUserID++;
        a.email = email.trim();
        a.password = facebook ? null : password;
        a.facebookID = facebookID;
        // Facebook has verified the address already; an email account waits for its link.
        a.verified = facebook;
        a.signUpStatus = facebook ? 1 : 0;
        a.signUpToken = Store.randomToken();
        a.createdAt = Store.now();
        a.updatedAt = a.createdAt;
        if (appUser != null) {
            mergeProfile(a, appUser);
        }
        store.accounts.put(Integer.toString(a.userID), a);
        if (!facebook) {
            mailVerification(a);
        }
        JsonObject device = object(req, "device");
        JsonObject reply = ok();
        reply.addProperty("signUpToken", a.signUpToken);
        reply.addProperty("sessionToken", newSession(a, device == null ? null : string(device, "deviceID")));
        reply.add("appUser", appUser(a));
        return reply;
    }

    private void mailVerification(Store.Account a) {
        if (a.signUpToken == null) {
            a.signUpToken = Store.randomToken();
        }
        JsonObject mail = new JsonObject();
        mail.addProperty("to", a.email);
        mail.addProperty("subject", "Verify your email address");
        mail.addProperty("link", "https://live.service.example/verify?token=" + a.signUpToken);
        mail.addProperty("sentAt", Dates.iso(Store.now()));
        store.outbox.add(mail);
    }

    private JsonObject signOn(JsonObject req) {
        Store.Account a = store.accountByEmail(string(req, "userName"));
        boolean facebook = "FB".equalsIgnoreCase(string(req, "authType"));
        if (a == null) {
            return reply(6, "Invalid user", "There is no account with this email.");
        }
        if (facebook) {
            String authID = string(object(req, "externalAuthUser"), "authID");
            if (a.facebookID == null || !a.facebookID.equals(authID)) {
                return reply(15, "Invalid user", "This Facebook account is not linked to the account.");
            }
        } else if (a.password == null || !a.password.equals(string(req, "password"))) {
            return reply(8, "Incorrect email or password", "The email or password is wrong.");
        }
        JsonObject device = object(req, "device");
        String deviceID = device == null ? null : string(device, "deviceID");
        if (deviceID == null || !store.phones.containsKey(deviceID)) {
            return reply(7, "Device not registered", "Register this device before logging in.");
        }
        JsonObject reply = ok();
        reply.addProperty("sessionToken", newSession(a, deviceID));
        reply.add("appUser", appUser(a));
        addMemberState(a, reply);
        addRecordsSince(a, Dates.day(string(req, "lastSyncDate")), reply);
        return reply;
    }

    private JsonObject signOff(JsonObject req) {
        String token = string(req, "sessionToken");
        Store.Session session = token == null ? null : store.sessions.remove(token);
        if (session == null) {
            return sessionExpired();
        }
        JsonObject device = object(req, "device");
        String deviceID = device == null ? session.deviceID : string(device, "deviceID");
        JsonObject phone = deviceID == null ? null : store.phones.get(deviceID);
        if (phone != null) {
            // The phone no longer receives this member's notifications.
            phone.remove("userID");
        }
        return ok();
    }

    private JsonObject changePassword(JsonObject req) {
        Store.Account a = member(req);
        if (a == null) {
            return sessionExpired();
        }
        if (a.password == null) {
            return reply(39, "Facebook account", "This account logs in with Facebook and has no password.");
        }
        if (!a.password.equals(string(req, "password"))) {
            return reply(13, "Change password failed", "The current password is wrong.");
        }
        String newPassword = string(req, "newPassword");
        if (newPassword == null || newPassword.isEmpty()) {
            return reply(13, "Change password failed", "The new password is empty.");
        }
        a.password = newPassword;
        a.updatedAt = Store.now();
        return ok();
    }

    private JsonObject resetPassword(JsonObject req) {
        Store.Account a = store.accountByEmail(string(req, "userName"));
        if (a == null) {
            return reply(6, "Invalid user", "There is no account with this email.");
        }
        if (a.password == null) {
            return reply(39, "Facebook account", "This account logs in with Facebook and has no password to reset.");
        }
        a.resetToken = Store.randomToken();
        JsonObject mail = new JsonObject();
        mail.addProperty("to", a.email);
        mail.addProperty("subject", "Reset your password");
        mail.addProperty("link", "https://live.service.example/resetPassword?token=" + a.resetToken);
        mail.addProperty("sentAt", Dates.iso(Store.now()));
        store.outbox.add(mail);
        return ok();
    }

    private JsonObject resendEmailVerification(JsonObject req) {
        Store.Account a = store.accountByEmail(string(req, "userName"));
        if (a == null || a.signUpToken == null) {
            return reply(5, "Incorrect email", "There is no account signed up with this email.");
        }
        if (a.verified) {
            return reply(20, "Already verified", "The email address is verified already.");
        }
        mailVerification(a);
        return ok();
    }

    private JsonObject checkEmailVerification(JsonObject req) {
        String token = string(req, "signUpToken");
        Store.Account a = null;
        for (Store.Account each : store.accounts.values()) {
            if (token != null && token.equals(each.signUpToken)) {
                a = each;
            }
        }
        if (a == null) {
            return reply(5, "Incorrect email", "There is no account with this sign-up token.");
        }
        if (!a.verified) {
            return reply(21, "Email not verified", "The email address has not been verified yet.");
        }
        JsonObject reply = ok();
        reply.add("appUser", appUser(a));
        return reply;
    }

    /** GET /verify?token=...: the link of the verification mail. */
    private void verifyLink(Http http) throws IOException {
        String token = http.query.get("token");
        for (Store.Account a : store.accounts.values()) {
            if (token != null && token.equals(a.signUpToken)) {
                a.verified = true;
                a.signUpStatus = Math.max(a.signUpStatus, 1);
                a.updatedAt = Store.now();
                http.sendText(200, "text/html; charset=utf-8", page("Email verified",
                        "The email address " + a.email + " is verified. You can log in now."));
                return;
            }
        }
        http.sendText(404, "text/html; charset=utf-8", page("Link not valid", "This verification link is not valid."));
    }

    /** GET /resetPassword?token=...&password=...: the link of the reset mail, with the new password. */
    private void resetLink(Http http) throws IOException {
        String token = http.query.get("token");
        String password = http.query.get("password");
        for (Store.Account a : store.accounts.values()) {
            if (token != null && token.equals(a.resetToken)) {
                if (password == null || password.isEmpty()) {
                    http.sendText(400, "text/html; charset=utf-8", page("Reset password", "Give the new password."));
                    return;
                }
                a.password = password;
                a.resetToken = null;
                a.updatedAt = Store.now();
                http.sendText(200, "text/html; charset=utf-8", page("Password changed", "The password of " + a.email + " is changed."));
                return;
            }
        }
        http.sendText(404, "text/html; charset=utf-8", page("Link not valid", "This reset link is not valid."));
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>";
    }

    private JsonObject sendReport(JsonObject req) {
        JsonObject report = object(req, "report");
        if (report == null) {
            return reply(1, "Bad request", "The report is empty.");
        }
        JsonObject stored = report.deepCopy();
        Store.Account a = member(req);
        if (a != null) {
            stored.addProperty("userID", a.userID);
        }
        stored.addProperty("receivedAt", Dates.iso(Store.now()));
        store.reports.add(stored);
        JsonObject mail = new JsonObject();
        mail.addProperty("to", "support@ixsanex.example");
        mail.addProperty("subject", "Support report: " + string(report, "topic"));
        mail.add("report", stored.deepCopy());
        mail.addProperty("sentAt", Dates.iso(Store.now()));
        store.outbox.add(mail);
        return ok();
    }

    // endregion

    // region profile

    private void mergeProfile(Store.Account a, JsonObject incoming) {
        for (Map.Entry<String, JsonElement> e : incoming.entrySet()) {
            if (!SERVER_OWNED_PROFILE_FIELDS.contains(e.getKey()) && !e.getValue().isJsonNull()) {
                a.appUser.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        a.updatedAt = Store.now();
        JsonObject u = a.appUser;
        // A verified member who has given the body data the app asks for has passed the profile step.
        if (a.signUpStatus == 1 && u.has("gender") && u.has("birthDate")
                && (u.has("currentHeight") || u.has("height")) && (u.has("currentWeight") || u.has("weight"))) {
            a.signUpStatus = 2;
        }
    }

    /** The profile as the app reads it (IxsanexUserAdapter), with the fields the server owns. */
    private JsonObject appUser(Store.Account a) {
        JsonObject u = a.appUser.deepCopy();
        u.addProperty("userID", a.userID);
        u.addProperty("email", a.email);
        u.addProperty("status", a.signUpStatus);
        u.addProperty("createdAt", String.valueOf(a.createdAt));
        u.addProperty("updatedAt", String.valueOf(a.updatedAt));
        boolean hadTracker = false;
        boolean hadScale = false;
        for (JsonObject h : a.pairingHistories) {
            if (h.has("unpairedAt")) {
                if (h.get("productCode").getAsString().contains("AW")) {
                    hadScale = true;
                } else {
                    hadTracker = true;
                }
            }
        }
        u.addProperty("hadTracker", hadTracker);
        u.addProperty("hadScale", hadScale);
        u.addProperty("corpParticipant", catalogue.organisationOf(a.email) != null);
        JsonObject institution = catalogue.institutionOf(a.email);
        if (institution != null) {
            JsonObject hls = new JsonObject();
            hls.addProperty("user_activation", HlsPortal.activationKey(store, a));
            hls.addProperty("user_status", "ACTIVE");
            hls.addProperty("profile_id", "P" + a.userID);
            hls.addProperty("institution_id", institution.get("institutionID").getAsString());
            hls.addProperty("institution_name", institution.get("name").getAsString());
            // The app reads hlsData as a string holding a JSON document.
            u.addProperty("hlsData", hls.toString());
        }
        u.add("ixsanexDevices", devices(a));
        return u;
    }

    private JsonObject getProfile(Store.Account a, JsonObject req) {
        JsonElement id = req.get("userID");
        if (id != null && !id.isJsonNull() && id.getAsInt() != a.userID) {
            return reply(6, "Invalid user", "The session belongs to another member.");
        }
        JsonObject reply = ok();
        reply.add("appUser", appUser(a));
        return reply;
    }

    private JsonObject updateProfile(Store.Account a, JsonObject req) {
        JsonObject incoming = object(req, "appUser");
        if (incoming == null) {
            return reply(1, "Bad request", "The profile is empty.");
        }
        mergeProfile(a, incoming);
        JsonObject reply = ok();
        reply.add("appUser", appUser(a));
        return reply;
    }

    // endregion

    // region devices

    /** The member's devices in the shape IxsanexDeviceAdapter and JsonHelper read. */
    private JsonArray devices(Store.Account a) {
        JsonArray list = new JsonArray();
        for (JsonObject t : a.trackers) {
            list.add(t.deepCopy());
        }
        for (String mac : a.scales) {
            Store.Scale s = store.scalesByMac.get(mac);
            if (s != null) {
                list.add(scaleJson(s));
            }
        }
        return list;
    }

    private JsonObject scaleJson(Store.Scale s) {
        JsonObject o = new JsonObject();
        o.addProperty("productCode", s.productCode);
        o.addProperty("deviceName", s.deviceName);
        o.addProperty("macAddress", s.macAddress);
        if (s.password != null) {
            o.addProperty("password", s.password);
        }
        if (s.version != null) {
            o.addProperty("version", s.version);
        }
        if (s.firmwareVersion != null) {
            o.addProperty("firmwareVersion", s.firmwareVersion);
        }
        JsonArray users = new JsonArray();
        for (JsonObject u : s.users) {
            users.add(senseUserJson(u));
        }
        o.add("senseUsers", users);
        return o;
    }

    /** A user of a scale; a member's entry shows the member's current name and body data. */
    private JsonObject senseUserJson(JsonObject entry) {
        JsonObject u = entry.deepCopy();
        if (u.has("userID")) {
            Store.Account member = store.account(u.get("userID").getAsInt());
            if (member != null) {
                for (String field : new String[]{"userName", "gender", "birthDate", "currentHeight", "currentWeight"}) {
                    if (member.appUser.has(field)) {
                        u.add(field, member.appUser.get(field).deepCopy());
                    }
                }
            }
        }
        return u;
    }

    private void addPairingHistory(Store.Account a, String productCode, String deviceID, String firmwareVersion) {
        JsonObject h = new JsonObject();
        h.addProperty("pairingHistoryID", store.newID());
        h.addProperty("userID", Integer.toString(a.userID));
        h.addProperty("productCode", productCode);
        h.addProperty("deviceUniqueID", deviceID);
        if (firmwareVersion != null) {
            h.addProperty("firmwareVersion", firmwareVersion);
        }
        long now = Store.now();
        h.addProperty("pairedAt", now);
        h.addProperty("createdAt", Dates.iso(now));
        h.addProperty("updatedAt", Dates.iso(now));
        a.pairingHistories.add(h);
    }

    private void closePairingHistory(Store.Account a, String deviceID) {
        for (JsonObject h : a.pairingHistories) {
            if (!h.has("unpairedAt") && deviceID != null && deviceID.equals(string(h, "deviceUniqueID"))) {
                long now = Store.now();
                h.addProperty("unpairedAt", now);
                h.addProperty("updatedAt", Dates.iso(now));
            }
        }
    }

    private Store.TrackerOwner ownerOfSerial(String serial) {
        for (Store.TrackerOwner o : store.trackersByToken.values()) {
            if (serial != null && (serial.equals(o.serialNumber) || serial.equals(o.licenceKey))) {
                return o;
            }
        }
        return null;
    }

    private JsonObject verifyToken(Store.Account a, JsonObject req) {
        String token = string(req, "userStepsTrackerToken");
        Store.TrackerOwner owner = token == null ? null : store.trackersByToken.get(token);
        if (owner != null && owner.userID != a.userID) {
            return reply(18, "Device in use", "This tracker is paired to another account.");
        }
        return ok();
    }

    private JsonObject validateSerial(Store.Account a, JsonObject req) {
        String serial = string(object(req, "userStepsTracker"), "serialNumber");
        if (serial == null || serial.isEmpty()) {
            return reply(17, "Invalid device", "The tracker has no serial number.");
        }
        Store.TrackerOwner owner = ownerOfSerial(serial);
        if (owner != null && owner.userID != a.userID) {
            return reply(36, "Device in use", "A tracker with this serial number is paired to another account.");
        }
        a.validatedSerial = serial;
        return ok();
    }

    private JsonObject registerTracker(Store.Account a, JsonObject req) {
        String productCode = string(object(req, "ixsanexProduct"), "productCode");
        JsonObject product = catalogue.product(productCode);
        if (product == null || !"tracker".equals(product.get("type").getAsString())) {
            return reply(31, "Product code not found", "The product code " + productCode + " is not known.");
        }
        String licence = string(object(req, "ixsanexLicence"), "licenceKey");
        if (licence != null && licence.isEmpty()) {
            licence = null;
        }
        // A tracker validated by its serial number (Spur Plus, Glo, Spark, Spark Plus) sends that
        // serial number in the licence field with its new token: no licence key to check.
        if (licence != null && licence.equals(a.validatedSerial)) {
            licence = null;
        }
        if (licence != null) {
            // A stand-in for a licence check always refuses: no licence key is ever valid here.
            return reply(9, "Invalid licence", "The licence key " + licence + " is not valid.");
        }
        String oldToken = string(req, "userStepsTrackerToken");
        String newToken = string(req, "newToken");
        Store.TrackerOwner existing = oldToken == null ? null : store.trackersByToken.get(oldToken);
        if (existing != null && existing.userID != a.userID) {
            return reply(18, "Device in use", "This tracker is paired to another account.");
        }
        String token = newToken != null ? newToken : oldToken != null ? oldToken : Store.randomHex(3).toUpperCase();
        if (!token.equals(oldToken) && store.trackersByToken.containsKey(token)
                && store.trackersByToken.get(token).userID != a.userID) {
            return reply(18, "Device in use", "This tracker token belongs to another account.");
        }
        // A member wears one tracker: pairing a new one ends the pairing of the one before.
        for (JsonObject old : new ArrayList<>(a.trackers)) {
            String oldTrackerToken = string(old, "stepsTrackerToken");
            if (!token.equals(oldTrackerToken)) {
                closePairingHistory(a, oldTrackerToken);
                store.trackersByToken.remove(oldTrackerToken);
            }
        }
        a.trackers.clear();
        if (oldToken != null && !oldToken.equals(token)) {
            store.trackersByToken.remove(oldToken);
        }

        String firmware = string(req, "firmwareVersion");
        String name = string(req, "trackerName");
        JsonObject tracker = new JsonObject();
        tracker.addProperty("productCode", productCode);
        tracker.addProperty("trackerName", name != null ? name : product.get("name").getAsString());
        tracker.addProperty("stepsTrackerToken", token);
        if (firmware != null) {
            tracker.addProperty("firmwareVersion", firmware);
        }
        String serial = existing != null && existing.serialNumber != null ? existing.serialNumber : a.validatedSerial;
        if (serial != null) {
            tracker.addProperty("serialNumber", serial);
        }
        JsonArray histories = new JsonArray();
        if (firmware != null) {
            histories.add(firmwareHistory(firmware));
        }
        tracker.add("firmwareHistories", histories);
        a.trackers.add(tracker);

        Store.TrackerOwner owner = new Store.TrackerOwner();
        owner.userID = a.userID;
        owner.productCode = productCode;
        owner.serialNumber = serial;
        owner.licenceKey = licence;
        store.trackersByToken.put(token, owner);
        addPairingHistory(a, productCode, token, firmware);
        a.signUpStatus = Math.max(a.signUpStatus, 3);

        JsonObject reply = ok();
        reply.addProperty("userStepsTrackerToken", token);
        reply.add("userStepsTracker", trackerModel(tracker));
        reply.addProperty("trackerName", tracker.get("trackerName").getAsString());
        if (firmware != null) {
            reply.addProperty("firmwareVersion", firmware);
        }
        return reply;
    }

    private static JsonObject firmwareHistory(String firmware) {
        JsonObject h = new JsonObject();
        h.addProperty("firmwareVersion", firmware);
        h.addProperty("updatedAt", Dates.iso(Store.now()));
        return h;
    }

    /** A tracker in GeneralResponse.userStepsTracker's (Tracker) field names. */
    private static JsonObject trackerModel(JsonObject tracker) {
        JsonObject t = new JsonObject();
        t.add("productCode", tracker.get("productCode"));
        t.add("deviceName", tracker.get("trackerName"));
        t.add("stepsTrackerToken", tracker.get("stepsTrackerToken"));
        for (String field : new String[]{"firmwareVersion", "serialNumber", "version", "firmwareHistories"}) {
            if (tracker.has(field)) {
                t.add(field, tracker.get(field).deepCopy());
            }
        }
        return t;
    }

    private JsonObject detachDevice(Store.Account a, JsonObject req) {
        String productCode = string(object(req, "ixsanexProduct"), "productCode");
        for (Iterator<JsonObject> it = a.trackers.iterator(); it.hasNext(); ) {
            JsonObject t = it.next();
            if (productCode == null || productCode.equals(string(t, "productCode"))) {
                String token = string(t, "stepsTrackerToken");
                it.remove();
                store.trackersByToken.remove(token);
                closePairingHistory(a, token);
                return ok();
            }
        }
        return reply(25, "Invalid device", "No paired tracker has the product code " + productCode + ".");
    }

    private JsonObject updateFirmwareVersion(Store.Account a, JsonObject req, boolean starting) {
        JsonObject incoming = object(req, "userStepsTracker");
        String productCode = string(incoming, "productCode");
        for (JsonObject t : a.trackers) {
            if (productCode != null && productCode.equals(string(t, "productCode"))) {
                if (starting) {
                    t.addProperty("isUpdating", true);
                } else {
                    String firmware = string(incoming, "firmwareVersion");
                    if (firmware != null) {
                        t.addProperty("firmwareVersion", firmware);
                        t.getAsJsonArray("firmwareHistories").add(firmwareHistory(firmware));
                    }
                    t.addProperty("isUpdating", false);
                }
                return ok();
            }
        }
        return reply(25, "Invalid device", "No paired tracker has the product code " + productCode + ".");
    }

    private JsonObject latestFirmware(JsonObject req) {
        Set<String> codes = new HashSet<>();
        JsonArray trackers = array(req, "userStepsTrackers");
        for (JsonElement e : trackers) {
            String code = string(e.getAsJsonObject(), "productCode");
            if (code != null) {
                codes.add(code);
            }
        }
        JsonArray updates = new JsonArray();
        for (JsonElement e : catalogue.array("firmwareReleases")) {
            JsonObject release = e.getAsJsonObject();
            if (codes.contains(string(release, "productCode"))) {
                JsonObject u = new JsonObject();
                u.add("productCode", release.get("productCode"));
                u.add("firmwareVersion", release.get("firmwareVersion"));
                u.add("name", release.get("name"));
                u.addProperty("status", release.has("status") ? release.get("status").getAsInt() : 0);
                updates.add(u);
            }
        }
        JsonObject reply = ok();
        reply.add("firmwareVersionUpdates", updates);
        return reply;
    }

    /** GET /DownloadFirmwareUpdateServlet?code=<product code>: the release's file, if it has one. */
    private void downloadFirmware(Http http) throws IOException {
        String code = http.query.get("code");
        for (JsonElement e : catalogue.array("firmwareReleases")) {
            JsonObject release = e.getAsJsonObject();
            if (code != null && code.equals(string(release, "productCode")) && release.has("file")) {
                java.nio.file.Path file = catalogue.file(release.get("file").getAsString());
                if (java.nio.file.Files.exists(file)) {
                    http.send(200, "application/zip", java.nio.file.Files.readAllBytes(file));
                    return;
                }
            }
        }
        http.sendText(404, "text/plain; charset=utf-8", "No firmware file for product " + code);
    }

    private JsonObject pairedDevices(Store.Account a) {
        JsonObject reply = ok();
        reply.add("ixsanexDevices", devices(a));
        if (!a.trackers.isEmpty()) {
            reply.add("userStepsTracker", trackerModel(a.trackers.get(0)));
        }
        for (String mac : a.scales) {
            Store.Scale s = store.scalesByMac.get(mac);
            if (s != null) {
                reply.add("scale", scaleJson(s));
                break;
            }
        }
        return reply;
    }

    // endregion

    // region scales

    private static String mac(String macAddress) {
        return macAddress == null ? null : macAddress.replace(":", "").toUpperCase();
    }

    private Store.Scale scale(JsonObject req) {
        return store.scalesByMac.get(mac(string(object(req, "scale"), "macAddress")));
    }

    private JsonObject verifyScale(Store.Account a, JsonObject req) {
        String mac = mac(string(object(req, "scale"), "macAddress"));
        if (mac == null) {
            return reply(38, "Register product failed", "The scale has no MAC address.");
        }
        Store.Scale s = store.scalesByMac.get(mac);
        JsonObject view;
        if (s != null) {
            view = scaleJson(s);
        } else {
            // A scale the backend has not seen: the Sense product with no users yet.
            JsonObject product = catalogue.scaleProduct();
            if (product == null) {
                return reply(38, "Register product failed", "The backend knows no scale product.");
            }
            view = new JsonObject();
            view.add("productCode", product.get("productCode"));
            view.add("deviceName", product.get("name"));
            view.addProperty("macAddress", mac);
            if (product.has("version")) {
                view.add("version", product.get("version"));
            }
            view.add("senseUsers", new JsonArray());
        }
        JsonObject reply = ok();
        // JsonHelper reads the scale (and its users) from "scale" when the reply has no device list.
        reply.add("scale", view);
        return reply;
    }

    private JsonObject registerSense(Store.Account a, JsonObject req) {
        JsonObject incoming = object(req, "scale");
        String mac = mac(string(incoming, "macAddress"));
        if (mac == null) {
            return reply(38, "Register product failed", "The scale has no MAC address.");
        }
        JsonObject product = catalogue.product(string(incoming, "productCode"));
        if (product == null) {
            product = catalogue.scaleProduct();
        }
        if (product == null) {
            return reply(38, "Register product failed", "The backend knows no scale product.");
        }
        Store.Scale s = store.scalesByMac.get(mac);
        if (s == null) {
            s = new Store.Scale();
            s.macAddress = mac;
            s.ownerUserID = a.userID;
            store.scalesByMac.put(mac, s);
        }
        s.productCode = product.get("productCode").getAsString();
        String name = string(incoming, "deviceName");
        s.deviceName = name != null ? name : product.get("name").getAsString();
        String version = string(incoming, "version");
        s.version = version != null ? version : s.version != null ? s.version : string(product, "version");
        String password = string(incoming, "password");
        if (password != null) {
            s.password = password;
        }
        JsonObject senseUser = object(req, "senseUser");
        JsonObject entry = senseUser == null ? new JsonObject() : cleanSenseUser(senseUser);
        entry.addProperty("userID", a.userID);
        // the account id the app gave the member on the scale
        if (!entry.has("accountID")) {
            entry.addProperty("accountID", "A" + a.userID);
        }
        if (!entry.has("userNo")) {
            entry.addProperty("userNo", freeSlot(s));
        }
        s.users.removeIf(u -> u.has("userID") && u.get("userID").getAsInt() == a.userID);
        s.users.add(entry);
        if (a.scales.add(mac)) {
            addPairingHistory(a, s.productCode, mac, s.firmwareVersion);
        }
        a.signUpStatus = Math.max(a.signUpStatus, 3);
        JsonObject reply = ok();
        reply.add("ixsanexDevices", devices(a));
        reply.add("scale", scaleJson(s));
        return reply;
    }

    private static JsonObject cleanSenseUser(JsonObject user) {
        JsonObject u = user.deepCopy();
        for (String field : new String[]{"password", "ixsanexDevices", "status", "externalAuthUser", "email", "actions"}) {
            u.remove(field);
        }
        return u;
    }

    private static int freeSlot(Store.Scale s) {
        Set<Integer> used = new HashSet<>();
        for (JsonObject u : s.users) {
            if (u.has("userNo")) {
                used.add(u.get("userNo").getAsInt());
            }
        }
        for (int i = 1; i <= 8; i++) {
            if (!used.contains(i)) {
                return i;
            }
        }
        return 0;
    }

    private static JsonObject userOnScale(Store.Scale s, String accountID) {
        for (JsonObject u : s.users) {
            if (accountID != null && accountID.equals(string(u, "accountID"))) {
                return u;
            }
        }
        return null;
    }

    /** The member's scale: the one the request names, else the first the member uses. */
    private Store.Scale memberScale(Store.Account a, JsonObject req) {
        Store.Scale s = scale(req);
        if (s == null && !a.scales.isEmpty()) {
            s = store.scalesByMac.get(a.scales.iterator().next());
        }
        return s != null && a.scales.contains(s.macAddress) ? s : null;
    }

    private JsonObject createSenseUser(Store.Account a, JsonObject req) {
        Store.Scale s = memberScale(a, req);
        JsonObject incoming = object(req, "senseUser");
        if (s == null) {
            return reply(25, "Invalid device", "The member has no such scale.");
        }
        if (incoming == null) {
            return reply(1, "Bad request", "The user is empty.");
        }
        JsonObject entry = cleanSenseUser(incoming);
        entry.remove("userID");
        // the account id the app gave the user on the scale
        String accountID = entry.has("accountID") ? entry.get("accountID").getAsString() : "M" + store.newID();
        entry.addProperty("accountID", accountID);
        if (!entry.has("userNo") || userNoTaken(s, entry.get("userNo").getAsInt())) {
            int slot = freeSlot(s);
            if (slot == 0) {
                return reply(38, "Scale full", "The scale has no free user slot.");
            }
            entry.addProperty("userNo", slot);
        }
        s.users.add(entry);
        JsonObject reply = ok();
        reply.add("senseUser", senseUserModel(entry));
        reply.add("scale", scaleJson(s));
        reply.add("ixsanexDevices", devices(a));
        return reply;
    }

    private static boolean userNoTaken(Store.Scale s, int userNo) {
        for (JsonObject u : s.users) {
            if (u.has("userNo") && u.get("userNo").getAsInt() == userNo) {
                return true;
            }
        }
        return false;
    }

    /** GeneralResponse.senseUser's fields: userNo, userName, accountID, weight. */
    private static JsonObject senseUserModel(JsonObject entry) {
        JsonObject m = new JsonObject();
        for (String field : new String[]{"userNo", "userName", "accountID"}) {
            if (entry.has(field)) {
                m.add(field, entry.get(field));
            }
        }
        JsonElement weight = entry.has("currentWeight") ? entry.get("currentWeight") : entry.get("weight");
        if (weight != null) {
            m.add("weight", weight);
        }
        return m;
    }

    private JsonObject updateSenseUser(Store.Account a, JsonObject req) {
        JsonObject incoming = object(req, "senseUser");
        String accountID = string(incoming, "accountID");
        for (String mac : a.scales) {
            Store.Scale s = store.scalesByMac.get(mac);
            JsonObject entry = s == null ? null : userOnScale(s, accountID);
            if (entry != null && !entry.has("userID")) {
                for (Map.Entry<String, JsonElement> e : cleanSenseUser(incoming).entrySet()) {
                    if (!e.getKey().equals("accountID") && !e.getKey().equals("userID") && !e.getValue().isJsonNull()) {
                        entry.add(e.getKey(), e.getValue().deepCopy());
                    }
                }
                JsonObject reply = ok();
                reply.add("senseUser", senseUserModel(entry));
                return reply;
            }
        }
        return reply(5, "Unknown user", "No manual user " + accountID + " is on the member's scales.");
    }

    private JsonObject deleteSenseUser(Store.Account a, String action, JsonObject req) {
        Store.Scale s = memberScale(a, req);
        if (s == null) {
            return reply(25, "Invalid device", "The member has no such scale.");
        }
        String accountID = string(object(req, "senseUser"), "accountID");
        JsonObject entry = userOnScale(s, accountID);
        if (entry == null) {
            return reply(5, "Unknown user", "No user " + accountID + " is on this scale.");
        }
        boolean otherMember = entry.has("userID") && entry.get("userID").getAsInt() != a.userID;
        if (action.equals("deleteManualUser") && entry.has("userID")) {
            return reply(5, "Unknown user", "User " + accountID + " is a member, not a manual user.");
        }
        if (action.equals("deleteIxsanexSenseUser") && otherMember) {
            // Another member leaves the scale only when they agree: ask them.
            JsonObject request = new JsonObject();
            int id = store.newID();
            request.addProperty("unpairRequestID", id);
            request.add("userNo", entry.get("userNo"));
            request.addProperty("expiredDate", Store.now() + 7L * 24 * 3600 * 1000);
            request.addProperty("requesterUsername", a.appUser.has("userName") ? a.appUser.get("userName").getAsString() : a.email);
            request.addProperty("status", 0);
            request.addProperty("macAddress", s.macAddress);
            request.addProperty("accountID", accountID);
            request.addProperty("requesterUserID", a.userID);
            request.add("targetUserID", entry.get("userID"));
            store.unpairRequests.put(Integer.toString(id), request);
            JsonObject reply = ok();
            reply.add("unpairRequest", unpairRequestModel(request));
            return reply;
        }
        removeFromScale(s, entry);
        if (!entry.has("userID")) {
            // A manual user's weigh-ins go with the user: a new user in the freed slot gets the same account id.
            for (Store.Account m : store.accounts.values()) {
                store.records(m, Records.WEIGHT.list).values().removeIf(r -> accountID.equals(string(r, "accountID")));
            }
        }
        JsonObject reply = ok();
        reply.add("scale", scaleJson(s));
        reply.add("ixsanexDevices", devices(a));
        return reply;
    }

    private void removeFromScale(Store.Scale s, JsonObject entry) {
        s.users.remove(entry);
        if (entry.has("userID")) {
            Store.Account member = store.account(entry.get("userID").getAsInt());
            if (member != null && member.scales.remove(s.macAddress)) {
                closePairingHistory(member, s.macAddress);
            }
        }
    }

    private static JsonObject unpairRequestModel(JsonObject request) {
        JsonObject m = new JsonObject();
        for (String field : new String[]{"unpairRequestID", "userNo", "expiredDate", "requesterUsername", "status"}) {
            m.add(field, request.get(field));
        }
        return m;
    }

    private JsonObject unpairSense(Store.Account a, JsonObject req) {
        Store.Scale s = memberScale(a, req);
        if (s == null) {
            return reply(25, "Invalid device", "The member has no such scale.");
        }
        JsonObject own = null;
        for (JsonObject u : s.users) {
            if (u.has("userID") && u.get("userID").getAsInt() == a.userID) {
                own = u;
            }
        }
        if (own == null) {
            return reply(40, "Unable to unpair", "The member is not a user of this scale.");
        }
        removeFromScale(s, own);
        if (s.ownerUserID == a.userID) {
            // The owner's family members (manual users) leave with the owner.
            s.users.removeIf(u -> !u.has("userID"));
        }
        JsonObject reply = ok();
        reply.add("ixsanexDevices", devices(a));
        return reply;
    }

    private JsonObject checkUnpairRequest(Store.Account a, JsonObject req) {
        JsonObject request = store.unpairRequests.get(string(object(req, "unpairRequest"), "unpairRequestID"));
        if (request == null || (request.get("targetUserID").getAsInt() != a.userID
                && request.get("requesterUserID").getAsInt() != a.userID)) {
            return reply(5, "Unknown request", "There is no such unpair request.");
        }
        expire(request);
        JsonObject reply = ok();
        reply.add("unpairRequest", unpairRequestModel(request));
        return reply;
    }

    private static void expire(JsonObject request) {
        if (request.get("status").getAsInt() == 0 && request.get("expiredDate").getAsLong() < Store.now()) {
            request.addProperty("status", 3);
        }
    }

    /** The asked member answers: status 1 agrees (and leaves the scale), 2 declines. */
    private JsonObject unpairSenseByRequest(Store.Account a, JsonObject req) {
        JsonObject answer = object(req, "unpairRequest");
        JsonObject request = store.unpairRequests.get(string(answer, "unpairRequestID"));
        if (request == null || request.get("targetUserID").getAsInt() != a.userID) {
            return reply(5, "Unknown request", "There is no such unpair request for this member.");
        }
        expire(request);
        if (request.get("status").getAsInt() != 0) {
            return reply(40, "Unable to unpair", "The request is no longer open.");
        }
        int status = answer.has("status") && !answer.get("status").isJsonNull() ? answer.get("status").getAsInt() : 1;
        request.addProperty("status", status);
        if (status == 1) {
            Store.Scale s = store.scalesByMac.get(request.get("macAddress").getAsString());
            JsonObject entry = s == null ? null : userOnScale(s, request.get("accountID").getAsString());
            if (entry != null) {
                removeFromScale(s, entry);
            }
        }
        JsonObject reply = ok();
        reply.add("unpairRequest", unpairRequestModel(request));
        reply.add("ixsanexDevices", devices(a));
        return reply;
    }

    private JsonObject acknowledgePush(Store.Account a, JsonObject req) {
        JsonObject push = object(req, "pushNotification");
        JsonObject ack = new JsonObject();
        ack.addProperty("userID", a.userID);
        ack.add("pushNotificationID", push == null ? null : push.get("pushNotificationID"));
        ack.addProperty("acknowledgedAt", Dates.iso(Store.now()));
        store.acknowledgedPushNotifications.add(ack);
        return ok();
    }

    // endregion

    // region member state and synced data

    /** What a login reply carries besides the profile: devices and the member's settings. */
    private void addMemberState(Store.Account a, JsonObject reply) {
        reply.add("ixsanexDevices", devices(a));
        reply.add("alarms", a.alarms.deepCopy());
        reply.add("notifications", a.notifications.deepCopy());
        reply.add("userOptions", a.userOptions.deepCopy());
        reply.add("presetRHR", a.presetRHR.deepCopy());
        if (a.moveAlert != null) {
            reply.add("moveAlert", a.moveAlert.deepCopy());
        }
        reply.add("lastSyncDates", a.lastSyncDates.deepCopy());
        JsonArray histories = new JsonArray();
        for (JsonObject h : a.pairingHistories) {
            histories.add(h.deepCopy());
        }
        reply.add("pairingHistories", histories);
        reply.addProperty("corpParticipant", catalogue.organisationOf(a.email) != null);
        if (a.wallet != null) {
            reply.add("kikiKoinWalletAddress", a.wallet.deepCopy());
        }
    }

    /** Every synced record dated on or after this day (all of them when null). */
    private void addRecordsSince(Store.Account a, String day, JsonObject reply) {
        for (Records.Kind kind : Records.ALL) {
            Map<String, JsonObject> stored = store.records(a, kind.list);
            if (kind.dateField != null) {
                reply.add(kind.list, Records.between(stored.values(), kind, day, null));
            }
        }
        // VO2max records and filtered heart rates belong to the workouts sent along.
        Set<String> workoutIDs = Records.values(reply.getAsJsonArray(Records.WORKOUT.list), "workoutID");
        Set<String> vo2IDs = Records.values(reply.getAsJsonArray(Records.WORKOUT.list), "vo2MaxID");
        if (day == null) {
            JsonArray all = new JsonArray();
            for (JsonObject r : store.records(a, Records.VO2MAX.list).values()) {
                all.add(r.deepCopy());
            }
            reply.add(Records.VO2MAX.list, all);
        } else {
            reply.add(Records.VO2MAX.list, Records.withValues(store.records(a, Records.VO2MAX.list).values(), "vo2MaxID", vo2IDs));
        }
        reply.add(Records.FILTERED_HR.list, Records.withValues(store.records(a, Records.FILTERED_HR.list).values(), "workoutID", workoutIDs));
    }

    private JsonObject sync(Store.Account a, JsonObject req, Records.Kind... kinds) {
        for (Records.Kind kind : kinds) {
            Records.upsert(store.records(a, kind.list), kind, array(req, kind.list));
        }
        if (Arrays.asList(kinds).contains(Records.FITNESS)) {
            ethereum.rewardStepsGoals(a, store.records(a, Records.FITNESS.list).values());
        }
        return ok();
    }

    /**
     * Keeps the weights; the newest one sent becomes its owner's current weight, and the reply
     * carries that owner as WeighInController reads it: appUser for the member's own weights,
     * senseUser for a scale user's (an accountID).
     */
    private JsonObject physicalData(Store.Account a, JsonObject req) {
        JsonObject reply = sync(a, req, Records.WEIGHT, Records.AGG_WEIGHT);
        JsonObject newest = null;
        for (JsonElement e : array(req, Records.WEIGHT.list)) {
            JsonObject w = e.getAsJsonObject();
            if (w.has("weight") && w.has("date") && (newest == null || string(w, "date").compareTo(string(newest, "date")) > 0)) {
                newest = w;
            }
        }
        String accountID = string(newest, "accountID");
        if (newest == null) {
            return reply;
        } else if (accountID == null || accountID.isEmpty()) {
            a.appUser.add("currentWeight", newest.get("weight"));
            reply.add("appUser", appUser(a));
        } else {
            for (String mac : a.scales) {
                Store.Scale s = store.scalesByMac.get(mac);
                JsonObject entry = s == null ? null : userOnScale(s, accountID);
                if (entry != null) {
                    entry.add("currentWeight", newest.get("weight"));
                    reply.add("senseUser", senseUserModel(entry));
                }
            }
        }
        return reply;
    }

    /**
     * A day of all-day heart rate comes as the tracker recorded it: its readings (heartRate, one
     * every five minutes, 0 or -1 where there is none) with minHR and avgHR 0. The backend works
     * out the day's lowest, average (rounded) and highest reading above 0 as minHR, avgHR and
     * maxHR, which the app reads back (login reply, getRequiredData) for its all-day page; and
     * keeps the day's lowest as its resting heart rate, a daily heart-rate aggregate, which the
     * app shows as the resting rate of a tracker that records all day (dashboard, history) and
     * compares with the day before.
     */
    private static void summariseAllDayHR(JsonObject req) {
        JsonElement days = req.get(Records.ALL_DAY_HR.list);
        if (days == null || !days.isJsonArray()) {
            return;
        }
        JsonArray resting = new JsonArray();
        req.add(Records.AGG_HEART_RATE.list, resting);
        for (JsonElement e : days.getAsJsonArray()) {
            JsonElement readings = e.isJsonObject() ? e.getAsJsonObject().get("heartRate") : null;
            if (readings == null || !readings.isJsonArray()) {
                continue;
            }
            int min = 0;
            int max = 0;
            long sum = 0;
            int count = 0;
            for (JsonElement r : readings.getAsJsonArray()) {
                int hr = r.isJsonPrimitive() ? r.getAsInt() : 0;
                if (hr > 0) {
                    min = count == 0 ? hr : Math.min(min, hr);
                    max = Math.max(max, hr);
                    sum += hr;
                    count++;
                }
            }
            e.getAsJsonObject().addProperty("minHR", min);
            e.getAsJsonObject().addProperty("avgHR", count == 0 ? 0 : Math.round((float) sum / count));
            e.getAsJsonObject().addProperty("maxHR", max);
            if (min > 0) {
                JsonObject day = new JsonObject();
                day.add("date", e.getAsJsonObject().get("date"));
                day.addProperty("heartRate", min);
                day.addProperty("timeUnit", "0"); // TimeUnit.Day, as the app names it
                day.add("timeZone", e.getAsJsonObject().get("timeZone"));
                resting.add(day);
            }
        }
    }

    private JsonObject completeFitnessData(Store.Account a, JsonObject req) {
        for (Records.Kind kind : Arrays.asList(Records.AGG_HEART_RATE, Records.REST_HR, Records.AGG_WORKOUT,
                Records.WORKOUT, Records.FILTERED_HR, Records.VO2MAX, Records.AGG_VO2MAX, Records.AGG_INTENSITY,
                Records.AGG_BGM, Records.BGM, Records.HEART_RATE)) {
            Records.upsert(store.records(a, kind.list), kind, array(req, kind.list));
        }
        // The reply carries the stored filtered heart rates of the workouts just sent.
        Set<String> workoutIDs = Records.values(array(req, Records.WORKOUT.list), "workoutID");
        workoutIDs.addAll(Records.values(array(req, Records.FILTERED_HR.list), "workoutID"));
        JsonObject reply = ok();
        reply.add(Records.FILTERED_HR.list, Records.withValues(store.records(a, Records.FILTERED_HR.list).values(), "workoutID", workoutIDs));
        return reply;
    }

    private JsonObject deleteWorkouts(Store.Account a, JsonObject req) {
        JsonArray workouts = array(req, Records.WORKOUT.list);
        Records.delete(store.records(a, Records.WORKOUT.list), Records.WORKOUT, workouts);
        Set<String> ids = Records.values(workouts, "workoutID");
        store.records(a, Records.FILTERED_HR.list).values().removeIf(r -> r.has("workoutID") && ids.contains(r.get("workoutID").getAsString()));
        store.records(a, Records.HEART_RATE.list).values().removeIf(r -> r.has("workoutID") && !r.get("workoutID").isJsonNull()
                && ids.contains(r.get("workoutID").getAsString()));
        // The aggregates sent are the totals without the deleted workouts.
        Records.upsert(store.records(a, Records.AGG_WORKOUT.list), Records.AGG_WORKOUT, array(req, Records.AGG_WORKOUT.list));
        return ok();
    }

    private JsonObject deleteSleep(Store.Account a, JsonObject req) {
        Records.delete(store.records(a, Records.SLEEP.list), Records.SLEEP, array(req, Records.SLEEP.list));
        // The day totals sent are the ones without the deleted sleep.
        Records.upsert(store.records(a, Records.FITNESS.list), Records.FITNESS, array(req, Records.FITNESS.list));
        return ok();
    }

    private JsonObject requiredData(Store.Account a, JsonObject req) {
        JsonObject reply = new JsonObject();
        JsonArray nextRecords = null;
        int found = 0;
        boolean older = false;
        for (JsonElement e : array(req, "requiredDatas")) {
            JsonObject r = e.getAsJsonObject();
            if (!r.has("dataType")) {
                continue;
            }
            int type = r.get("dataType").getAsInt();
            if (type < 0 || type >= Records.BY_REQUIRED_TYPE.size()) {
                continue;
            }
            String from = Dates.day(string(r, "startDate"));
            String to = Dates.day(string(r, "endDate"));
            for (Records.Kind kind : Records.BY_REQUIRED_TYPE.get(type)) {
                JsonArray list = Records.between(store.records(a, kind.list).values(), kind, from, to);
                found += list.size();
                JsonArray already = reply.getAsJsonArray(kind.list);
                if (already == null) {
                    reply.add(kind.list, list);
                } else {
                    already.addAll(list);
                }
                if (kind == Records.WORKOUT) {
                    addWorkoutDetails(a, list, reply);
                }
            }
            if (r.has("nextRecord") && !r.get("nextRecord").isJsonNull() && r.get("nextRecord").getAsBoolean()) {
                if (nextRecords == null) {
                    nextRecords = new JsonArray();
                }
                Records.Kind main = Records.BY_REQUIRED_TYPE.get(type).get(0);
                String next = from == null ? null : Records.newestBefore(store.records(a, main.list).values(), main, from);
                older |= next != null;
                JsonObject nr = new JsonObject();
                nr.addProperty("dataType", type);
                nr.add("nextRecord", next == null ? null : new JsonPrimitive(next));
                nextRecords.add(nr);
            }
        }
        if (nextRecords != null) {
            reply.add("nextRecords", nextRecords);
        }
        JsonObject status = found == 0 && !older
                ? reply(4, "No more data", "There is no more data for this period.").getAsJsonObject("status")
                : ok().getAsJsonObject("status");
        reply.add("status", status);
        return reply;
    }

    private void addWorkoutDetails(Store.Account a, JsonArray workouts, JsonObject reply) {
        Set<String> workoutIDs = Records.values(workouts, "workoutID");
        Set<String> vo2IDs = Records.values(workouts, "vo2MaxID");
        append(reply, Records.VO2MAX.list, Records.withValues(store.records(a, Records.VO2MAX.list).values(), "vo2MaxID", vo2IDs));
        append(reply, Records.FILTERED_HR.list, Records.withValues(store.records(a, Records.FILTERED_HR.list).values(), "workoutID", workoutIDs));
        append(reply, Records.HEART_RATE.list, Records.withValues(store.records(a, Records.HEART_RATE.list).values(), "workoutID", workoutIDs));
    }

    private static void append(JsonObject reply, String list, JsonArray items) {
        JsonArray already = reply.getAsJsonArray(list);
        if (already == null) {
            reply.add(list, items);
        } else {
            already.addAll(items);
        }
    }

    /** doGetBulkFitnessData carries no session token, so the backend cannot tell whose data. */
    private JsonObject bulkFitnessData(JsonObject req) {
        Store.Account a = member(req);
        if (a == null) {
            return sessionExpired();
        }
        JsonObject reply = ok();
        addRecordsSince(a, null, reply);
        return reply;
    }

    // endregion

    // region updates and resources

    private JsonObject getUpdates(JsonObject req) {
        JsonObject reply = ok();
        JsonObject current = object(object(req, "appVersion"), "current");
        JsonObject latest = null;
        JsonObject minimum = null;
        for (JsonElement e : catalogue.array("appReleases")) {
            JsonObject release = e.getAsJsonObject();
            if (!"Android".equalsIgnoreCase(string(release, "oSPlatform"))) {
                continue;
            }
            if (latest == null || code(release) > code(latest)) {
                latest = release;
            }
            if (release.has("required") && release.get("required").getAsBoolean() && (minimum == null || code(release) > code(minimum))) {
                minimum = release;
            }
        }
        JsonObject currentReply = current == null ? new JsonObject() : current.deepCopy();
        int status = 0;
        if (latest != null && current != null) {
            int mine = code(current);
            if (minimum != null && mine < code(minimum)) {
                status = 2;
            } else if (mine < code(latest)) {
                status = 1;
            }
        }
        currentReply.addProperty("status", status);
        JsonObject appVersion = new JsonObject();
        appVersion.add("current", currentReply);
        appVersion.add("latest", latest == null ? currentReply.deepCopy() : latest.deepCopy());
        reply.add("appVersion", appVersion);

        String since = string(object(req, "announcement"), "latestUpdate");
        JsonArray announcements = new JsonArray();
        String newest = since;
        for (JsonElement e : catalogue.array("announcements")) {
            JsonObject ann = e.getAsJsonObject();
            String updated = string(ann, "updatedAt");
            if (since == null || since.isEmpty() || (updated != null && updated.compareTo(since) > 0)) {
                announcements.add(ann.deepCopy());
                if (updated != null && (newest == null || updated.compareTo(newest) > 0)) {
                    newest = updated;
                }
            }
        }
        JsonObject announcement = new JsonObject();
        announcement.addProperty("latestUpdate", newest == null ? "" : newest);
        announcement.add("announcements", announcements);
        reply.add("announcement", announcement);
        return reply;
    }

    private static int code(JsonObject version) {
        try {
            return Integer.parseInt(string(version, "versionCode"));
        } catch (Exception e) {
            return 0;
        }
    }

    private JsonObject resources(JsonObject req) {
        JsonObject ask = object(req, "ixsanexResources");
        long since = ask != null && ask.has("latestUpdate") && !ask.get("latestUpdate").isJsonNull()
                ? ask.get("latestUpdate").getAsLong() : 0L;
        String locale = isoLocale(string(ask, "locale"));
        JsonArray list = new JsonArray();
        // All resources were made when the stand-in started; an app that has them already gets none.
        if (since < catalogue.loadedAt) {
            for (JsonObject r : catalogue.resources) {
                if (locale == null || locale.equals(r.get("locale").getAsString())) {
                    list.add(r.deepCopy());
                }
            }
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("latestUpdate", Math.max(since, catalogue.loadedAt));
        payload.add("ixsanexResources", list);
        JsonObject reply = ok();
        reply.add("ixsanexResourcePayload", payload);
        return reply;
    }

    /** The app sends "en"/"zh" or the long names ("English", "Chinese (Simplified)"); null means all. */
    private static String isoLocale(String locale) {
        if (locale == null || locale.isEmpty()) {
            return null;
        }
        String l = locale.toLowerCase();
        if (l.startsWith("zh") || l.startsWith("chinese")) {
            return "zh";
        }
        if (l.startsWith("en")) {
            return "en";
        }
        return null;
    }

    // endregion

    // region wallet

    private JsonObject createWallet(Store.Account a, JsonObject req) {
        JsonObject incoming = object(req, "kikiKoinWalletAddress");
        if (incoming == null || string(incoming, "walletAddress") == null) {
            return reply(1, "Bad request", "The wallet has no address.");
        }
        JsonObject wallet = a.wallet == null ? new JsonObject() : a.wallet;
        if (a.wallet == null) {
            wallet.addProperty("id", store.newID());
            wallet.addProperty("userID", a.userID);
            wallet.addProperty("createdAt", Dates.iso(Store.now()));
        }
        wallet.addProperty("walletAddress", incoming.get("walletAddress").getAsString().toLowerCase());
        for (String field : new String[]{"paperKeyRemoved", "lastBackupDate", "userAuthentication"}) {
            if (incoming.has(field) && !incoming.get(field).isJsonNull()) {
                wallet.add(field, incoming.get(field));
            }
        }
        a.wallet = wallet;
        ethereum.rewardStepsGoals(a, store.records(a, Records.FITNESS.list).values());
        JsonObject reply = ok();
        reply.add("kikiKoinWalletAddress", wallet.deepCopy());
        return reply;
    }

    private JsonObject getWallet(Store.Account a) {
        JsonObject reply = ok();
        if (a.wallet != null) {
            reply.add("kikiKoinWalletAddress", a.wallet.deepCopy());
        }
        return reply;
    }

    private JsonObject getTransactions(Store.Account a, JsonObject req) {
        JsonArray list = new JsonArray();
        for (JsonElement e : array(req, "transactions")) {
            Store.ChainTx tx = ethereum.transaction(e.getAsString());
            if (tx != null && tx.reason != null && a.wallet != null
                    && a.wallet.get("walletAddress").getAsString().equalsIgnoreCase(tx.to)) {
                JsonObject t = new JsonObject();
                t.addProperty("transactionId", tx.hash);
                t.addProperty("reason", tx.reason);
                list.add(t);
            }
        }
        JsonObject reply = ok();
        reply.add("kikiKoinTransactions", list);
        return reply;
    }

    // endregion

    // region JSON helpers

    static String string(JsonObject o, String field) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject object(JsonObject o, String field) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(field);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray array(JsonObject o, String field) {
        if (o == null) {
            return new JsonArray();
        }
        JsonElement e = o.get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray().deepCopy() : new JsonArray();
    }

    // endregion
}
