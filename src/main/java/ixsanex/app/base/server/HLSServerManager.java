/*
 * Each call builds a query map: the member fields from memberQuery plus the call's own parameters.
 * It turns the map into a URL under /api and sends it as a GET through ServerManager. Replies come
 * back identified only by URL, so send records the callback in pendingCallbacks under that URL
 * before the request goes out, and the reply handlers take it back out. That map is the only
 * shared state and is locked on every access. retrieveHLSWebview and retrieveHLSData send the
 * token cached in HLSProfile, which a successful login provides. Without a token, the t parameter
 * is left out.
 */
package ixsanex.app.base.server;

import ixsanex.app.base.model.hls.HLSProfile;
import ixsanex.app.base.model.user.IxsanexUser;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * Talks to the Healthy Lifestyle Score portal (url is its bare host). All three calls are GETs
 * under /api that identify the member by email and the HLS session ID of IxsanexCache:
 * <ul>
 * <li>hlsUserLogin: /api/auth/login with the activation key, profile and institution of the cached
 * HLSProfile. Reply {"status":"success","data":{"token_id":..,"last_aggr_cycle":..}}.</li>
 * <li>retrieveHLSWebview: /api/auth/checkToken with the token. Reply {"status":"success"} while
 * the token is valid.</li>
 * <li>retrieveHLSData: /api/score with the token and a yyyy-MM-dd date. Reply
 * {"status":"success","data":{"obtainHealtyLivingScore":"{\"weeklyScore\":{..}}"}}, or {} once
 * the token has expired.</li>
 * </ul>
 * Replies are handed over raw to the HLSCallback, on the OkHttp thread; HLSJsonHelper reads them.
 */
public class HLSServerManager extends ServerManager {

    /**
     * Callbacks waiting for a reply, by request URL; a URL asked for twice at once gets its
     * replies in request order.
     */
    private final HashMap<String, LinkedList<HLSCallback>> pendingCallbacks = new HashMap<>();

    public HLSServerManager(String host) {
        super(host);
    }

    public void hlsUserLogin(HLSCallback callback) {
        Logger.info(HLSServerManager.class, "hlsUserLogin Method running");

        HLSProfile profile = IxsanexCache.getInstance().getHLSProfile();
        HashMap<String, String> query = memberQuery();
        // The cached HLSProfile supplies the login parameters. Any that is null is left out of the
        // query instead of being sent.
        putIfSet(query, "activation", profile.getActivationKey());
        putIfSet(query, "profile", profile.getProfileID());
        putIfSet(query, "institution", profile.getInstitutionID());

        send(buildHttpRequest(paths("auth", "login"), query), callback);
    }

    public void retrieveHLSWebview(HLSCallback callback) {
        Logger.info(HLSServerManager.class, "retrieveHLSWebview Method running");

        HashMap<String, String> query = memberQuery();
        putIfSet(query, "t", IxsanexCache.getInstance().getHLSProfile().getTokenID());

        send(buildHttpRequest(paths("auth", "checkToken"), query), callback);
    }

    public void retrieveHLSData(String date, HLSCallback callback) {
        Logger.info(HLSServerManager.class, "retrieveHLSData Method running: " + date);

        HashMap<String, String> query = memberQuery();
        putIfSet(query, "t", IxsanexCache.getInstance().getHLSProfile().getTokenID());
        // date is passed through exactly as the caller gives it.
        putIfSet(query, "date", date);

        send(buildHttpRequest(paths("score"), query), callback);
    }

    private HashMap<String, String> memberQuery() {
        HashMap<String, String> query = new HashMap<>();
        IxsanexUser user = IxsanexCache.getInstance().getIxsanexUser();
        // Without a cached user, the u parameter is omitted.
        putIfSet(query, "u", user == null ? null : user.getEmail());
        putIfSet(query, "session", IxsanexCache.getInstance().getSessionID());
        // locale is always added, unlike the optional fields: zh for a Chinese locale, en
        // otherwise.
        query.put("locale", GeneralUtil.isChineseLocale() ? "zh" : "en");
        return query;
    }

    /**
     * Null values are skipped, so a missing field never becomes a query parameter at all.
     */
    private static void putIfSet(HashMap<String, String> query, String key, String value) {
        if (value != null) {
            query.put(key, value);
        }
    }

    /**
     * Prefixes every call with the api segment. For example, paths("auth", "login") gives [api,
     * auth, login].
     */
    private static List<String> paths(String... segments) {
        List<String> paths = new ArrayList<>();
        paths.add("api");
        for (String segment : segments) {
            paths.add(segment);
        }
        return paths;
    }

    private void send(HttpUrl httpUrl, HLSCallback callback) {
        // The full URL string, query included, is the key. Two calls that differ in any parameter,
        // such as the date, wait under separate keys.
        String key = httpUrl.toString();
        synchronized (pendingCallbacks) {
            LinkedList<HLSCallback> callbacks = pendingCallbacks.get(key);
            if (callbacks == null) {
                callbacks = new LinkedList<>();
                pendingCallbacks.put(key, callbacks);
            }
            // The callback is registered before sending, so a reply always finds it. Appending
            // keeps repeated requests for one URL in first-in, first-out order.
            callbacks.add(callback);
        }
        sendGetRequest(httpUrl);
    }

    private HLSCallback takeCallback(String url) {
        synchronized (pendingCallbacks) {
            LinkedList<HLSCallback> callbacks = pendingCallbacks.get(url);
            if (callbacks == null || callbacks.isEmpty()) {
                return null;
            }
            // Takes the oldest waiting callback for the URL, so replies are matched to requests in
            // order.
            HLSCallback callback = callbacks.poll();
            if (callbacks.isEmpty()) {
                // The emptied list is removed, so the map holds only URLs still awaiting a reply.
                pendingCallbacks.remove(url);
            }
            return callback;
        }
    }

    /**
     * url is the request URL, which the GET path of ServerManager hands back as the key. The raw
     * body goes to the callback; for a login, HLSJsonHelper.extractAuthorizationData there stores
     * the token in the cached HLSProfile.
     */
    @Override
    protected void onRequestSuccess(String url, GeneralResponse response) {
        HLSCallback callback = takeCallback(url);
        // A reply with no waiting callback is dropped silently.
        if (callback != null) {
            // A null response reaches the callback as null instead of a body.
            callback.onSuccess(response == null ? null : response.getJsonResponse());
        }
    }

    @Override
    protected void onRequestFailure(String url, ErrorInfo errorInfo) {
        Logger.info(HLSServerManager.class, "HLS request failed: " + HttpUrl.parse(url).encodedPath());
        // A failure consumes the queued callback in the same way, so each request removes exactly
        // one entry whichever way it ends.
        HLSCallback callback = takeCallback(url);
        if (callback != null) {
            callback.onFailed(errorInfo);
        }
    }
}
