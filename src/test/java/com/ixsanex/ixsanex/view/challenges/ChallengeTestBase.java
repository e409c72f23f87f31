/*
 * Base of the challenge tests. clearApp sets UTC and wipes the preference and cache singletons.
 * logIn signs a member up on the backend, then fills the cache and preferences as login leaves
 * them. The join and steps helpers reach the backend over HTTP through post, and two helpers edit
 * the running backend's store by reflection to create states no API offers. openChallenges,
 * openJoinedChallenge and the view helpers drive the member home, and every wait goes through
 * waitFor, which idles the main looper. Tests call logIn before openChallenges, so the cache
 * already holds the session and user when the home activity is built.
 */
package com.ixsanex.ixsanex.view.challenges;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.view.challenges.fragment.ChallengeProgressFragment;
import com.ixsanex.ixsanex.view.challenges.fragment.MainChallengesFragment;
import com.ixsanex.ixsanex.view.challenges.joinedChallenge.JoinedChallengesFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.login.BaseAuthenController;

import ixsanex.app.base.dao.IndividualDAO;
import ixsanex.app.base.model.challenge.CorporateUser;
import ixsanex.app.base.model.enummodel.AccountType;
import ixsanex.standin.StandInRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Shared set-up of the challenge tests: the backend stand-in (main backend and challenge portal),
 * a member who signed up there and is logged in to the app the way login leaves it (session
 * token, corporate user, participant record fetched from the portal), and the member home with
 * its Challenges menu.
 */
public abstract class ChallengeTestBase {

    /** Email domain of the stand-in's seeded organisation (seed.json), whose members take part. */
    protected static final String CORPORATE_EMAIL = "amy@corp.example";

    /**
     * Backend rule shared by every subclass; they read what it stores through storeJson, with
     * entries keyed by challenge ID and then by user ID.
     */
    @Rule
    public final StandInRule backend = new StandInRule();

    /**
     * Set in clearApp for each test.
     */
    protected Application application;
    /**
     * Set by logIn from the sign-up reply; the backend keys participants and entries by its string
     * form.
     */
    protected int userID;
    /**
     * The default zone before the test, put back in restoreZone so UTC does not leak into other
     * test classes.
     */
    private TimeZone zone;

    @Before
    public void clearApp() throws Exception {
        // the portal counts challenge days in UTC: the app's day must be the same
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        application = RuntimeEnvironment.getApplication();
        // process-wide singletons: start each test from nothing kept (the preferences singleton
        // of an earlier test writes to that test's application, and reads this one's once it
        // builds a user from no stored one)
        Field preferences = IxsanexPreferenceManager.class.getDeclaredField("instance");
        // The field is reset before clearPreferences, so the clear goes to a manager built for
        // this test's application rather than the previous test's one.
        preferences.setAccessible(true);
        preferences.set(null, null);
        IxsanexPreferenceManager.getInstance().clearPreferences();
        IxsanexCache.getInstance().clearCache();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Signs a member up on the stand-in, as the sign-up screen would: their session token and user ID. */
    protected static String[] signUp(String email, String name) throws Exception {
        // The reply must carry sessionToken and appUser.userID; a missing field throws instead of
        // failing with a message. The method returns both as strings, token first.
        JsonObject request = new JsonObject();
        request.addProperty("action", "signUp");
        request.addProperty("userName", email);
        request.addProperty("password", "Secret123");
        JsonObject appUser = new JsonObject();
        appUser.addProperty("userName", name);
        appUser.addProperty("email", email);
        request.add("appUser", appUser);
        JsonObject reply = post("https://live.service.example/api", request, null);
        return new String[]{reply.get("sessionToken").getAsString(),
                reply.getAsJsonObject("appUser").get("userID").getAsString()};
    }

    /** Signs a member up on the stand-in and logs them in to the app, as login leaves it. */
    protected void logIn(String email, boolean corporate) throws Exception {
        // Every member is signed up with the same display name, which the cached user repeats
        // below.
        String[] member = signUp(email, "Amy");
        userID = Integer.parseInt(member[1]);

        CorporateUser user = new CorporateUser();
        user.setUserID(userID);
        user.setEmail(email);
        user.setUserName("Amy");
        // Mirrors the corporate flag, which also decides whether the participant record is fetched
        // below.
        user.setCorpParticipant(corporate);
        // the profile settings the sign-up screens set
        user.setTimeFormat(1);
        user.setTimeZone("UTC");
        IxsanexCache.getInstance().setSessionToken(member[0]);
        IxsanexCache.getInstance().setIxsanexUser(user);
        IxsanexPreferenceManager.getInstance().setAccountType(AccountType.Corporate);
        IxsanexPreferenceManager.getInstance().setLoggedInState(1);
        if (corporate) {
            // as login does for a corporate member: the participant record from the portal
            new BaseAuthenController(application).getUserParticipant();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return new IndividualDAO().getIndividualIDByUserID(userID) != null;
                }
            });
        }
    }

    /** Joins a challenge straight at the portal, as the member did earlier (on this or another phone). */
    protected void joinedEarlier(int challengeID) throws Exception {
        // Uses the session that logIn cached, so the join is made for the member who is logged in.
        joinedEarlier(challengeID, IxsanexCache.getInstance().getSessionToken());
    }

    /** Joins a challenge straight at the portal for the member of that session. */
    protected static void joinedEarlier(int challengeID, String sessionToken) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("challengeID", challengeID);
        // The portal takes the session as a bearer token instead of a body field, and signals
        // success with the string Code "0", unlike the main API's numeric code 0.
        JsonObject reply = post("https://challenge.service.example/IxsanexPortal/api/challenge/join", body, sessionToken);
        assertTrue(reply.toString(), reply.toString().contains("\"Code\":\"0\""));
    }

    /**
     * The organisation suspends the member at the portal (an operator's act, which the portal
     * offers no API for): the participant the running stand-in keeps for that user is marked so.
     */
    protected static void suspendedAtThePortal(int userID) throws Exception {
        // participantsByUser is keyed by the user ID as a string; for a user with no participant,
        // get returns null and setBoolean then throws.
        Object store = portalStore();
        Object participant = ((java.util.Map<?, ?>) store.getClass().getField("participantsByUser").get(store))
                .get(Integer.toString(userID));
        participant.getClass().getField("suspended").setBoolean(participant, true);
    }

    /**
     * The member took part in a challenge that has ended since (the portal refuses a join once it
     * ended): the running stand-in keeps an active entry of the member's participant for it.
     */
    @SuppressWarnings("unchecked")
    protected void joinedWhileItRan(int challengeID) throws Exception {
        Object store = portalStore();
        Object participant = ((java.util.Map<?, ?>) store.getClass().getField("participantsByUser").get(store))
                .get(Integer.toString(userID));
        // Store$Entry is loaded through the store's own class loader, so the entry has the same
        // type as those already held in the map; it gets the participant's id and status A.
        Object entry = Class.forName("ixsanex.standin.Store$Entry", true, store.getClass().getClassLoader())
                .getConstructor().newInstance();
        entry.getClass().getField("participantID").setInt(entry, participant.getClass().getField("id").getInt(participant));
        entry.getClass().getField("status").set(entry, "A");
        java.util.Map<String, java.util.Map<String, Object>> entries =
                (java.util.Map<String, java.util.Map<String, Object>>) store.getClass().getField("entries").get(store);
        // The challenge's map is created on first use; because it is keyed by user ID, a second
        // call for the same challenge and user replaces the entry.
        if (!entries.containsKey(Integer.toString(challengeID))) {
            entries.put(Integer.toString(challengeID), new java.util.LinkedHashMap<String, Object>());
        }
        entries.get(Integer.toString(challengeID)).put(Integer.toString(userID), entry);
    }

    /** What the running backend stand-in keeps (it runs in the system class loader). */
    private static Object portalStore() throws Exception {
        // Loaded through the system class loader because Robolectric loads test classes in its own
        // sandbox, and the sandbox's copy of StandIn would not hold the running instance; the
        // private static running field holds that instance, and store returns the object whose
        // public fields the helpers above change.
        Class<?> standIn = Class.forName("ixsanex.standin.StandIn", true, ClassLoader.getSystemClassLoader());
        Field running = standIn.getDeclaredField("running");
        running.setAccessible(true);
        return standIn.getMethod("store").invoke(running.get(null));
    }

    /** A day's steps, as the member's phone syncs them to the backend. */
    protected static void syncedSteps(String sessionToken, String day, int steps) throws Exception {
        JsonObject record = new JsonObject();
        // day must be a date such as LocalDate.toString gives, to which midnight UTC is appended;
        // the record is sent with the session in the body, as the main API takes it.
        record.addProperty("date", day + "T00:00:00+0000");
        record.addProperty("timeUnit", 0);
        record.addProperty("steps", steps);
        record.addProperty("stepsTrackerToken", "tracker-1");
        JsonArray records = new JsonArray();
        records.add(record);
        JsonObject request = new JsonObject();
        request.addProperty("action", "updateFitnessData");
        request.addProperty("sessionToken", sessionToken);
        request.add("fitnessDataSyncs", records);
        JsonObject reply = post("https://live.service.example/api", request, null);
        assertTrue(reply.toString(), reply.toString().contains("\"code\":0"));
    }

    /**
     * Adds a bearer header only when a token is given, as for the portal; the whole reply is
     * parsed as one JSON object, so a reply that is not a JSON object throws.
     */
    private static JsonObject post(String url, JsonObject body, String token) throws Exception {
        Request.Builder builder = new Request.Builder().url(url);
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        Request request = builder
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The member home, with the Challenges menu tapped. */
    protected HomeMemberActivity openChallenges() throws Exception {
        // setup takes the activity through create, start and resume; the fragment change from the
        // menu click runs only when the main looper idles.
        HomeMemberActivity activity = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        activity.findViewById(R.id.lblMenuChallenges).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The progress screen of a joined challenge, opened by tapping its row on the Joined tab, once
     * it shows the portal's reply.
     */
    protected ChallengeProgressFragment openJoinedChallenge(final HomeMemberActivity activity, final String title)
            throws Exception {
        // The Joined tab is a child of the hub, so it is looked up in the hub's child fragment
        // manager rather than the activity's.
        MainChallengesFragment hub = shown(activity.getSupportFragmentManager(), MainChallengesFragment.class);
        hub.requireView().findViewById(R.id.joinedChallenges).performClick();
        ShadowLooper.idleMainLooper();
        final RecyclerView rows = shown(hub.getChildFragmentManager(), JoinedChallengesFragment.class)
                .requireView().findViewById(R.id.viewJoinedChallengesList);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // On every poll the list is measured and laid out by hand at 1080×6000, so rows
                // bound from the portal's reply become its children; the wait ends once any row
                // exists.
                rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
                rows.layout(0, 0, 1080, 6000);
                return rows.getChildCount() > 0;
            }
        });
        // Clicks every row whose title matches; when none matches, nothing is clicked and the wait
        // below fails after 10 s.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(text(rows.getChildAt(i), R.id.challenge_item_title))) {
                rows.getChildAt(i).performClick();
            }
        }
        // Waits for a progress screen showing this title, not just any progress screen.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ChallengeProgressFragment progress = shown(activity.getSupportFragmentManager(), ChallengeProgressFragment.class);
                return progress != null && title.equals(text(progress.requireView(), R.id.challenge_name));
            }
        });
        return shown(activity.getSupportFragmentManager(), ChallengeProgressFragment.class);
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time: at roughly 50 ms a pass, 10,000 ms allows about 200
        // passes before the assertion fails. A null result from the condition counts as not met.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            Boolean ok = condition.call();
            if (ok != null && ok) {
                return;
            }
            assertTrue("condition not met within 10 s", System.currentTimeMillis() < end);
            // Real sleep gives background threads time to deliver replies before the looper clock
            // is moved 50 ms.
            Thread.sleep(50);
            // the screens post delayed work too (e.g. 150 ms after a reply): let the clock move on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The topmost fragment of that class in the fragment manager, or null. */
    protected static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        // Later matches overwrite earlier ones, so the result is the last added match in
        // getFragments; fragments that are not added are skipped, and null is returned when
        // nothing matches.
        T found = null;
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                found = type.cast(f);
            }
        }
        return found;
    }

    protected static String text(View root, int id) {
        View v = root.findViewById(id);
        // Null when the view is missing or is not a TextView, so a caller comparing an expected
        // string with equals gets false instead of an exception.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    protected static boolean visible(View root, int id) {
        View v = root.findViewById(id);
        // False when the view is missing; INVISIBLE and GONE both count as not visible.
        return v != null && v.getVisibility() == View.VISIBLE;
    }
}
