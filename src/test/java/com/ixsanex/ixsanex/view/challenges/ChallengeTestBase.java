package com.ixsanex.ixsanex.view.challenges;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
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

    @Rule
    public final StandInRule backend = new StandInRule();

    protected Application application;
    protected int userID;
    private TimeZone zone;

    @Before
    public void clearApp() {
        // the portal counts challenge days in UTC: the app's day must be the same
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        application = RuntimeEnvironment.getApplication();
        // process-wide singletons: start each test from nothing kept
        IxsanexPreferenceManager.getInstance().clearPreferences();
        IxsanexCache.getInstance().clearCache();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Signs a member up on the stand-in, as the sign-up screen would, and logs them in to the app. */
    protected void logIn(String email, boolean corporate) throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("action", "signUp");
        request.addProperty("userName", email);
        request.addProperty("password", "Secret123");
        JsonObject appUser = new JsonObject();
        appUser.addProperty("userName", "Amy");
        appUser.addProperty("email", email);
        request.add("appUser", appUser);
        JsonObject reply = post("https://live.service.example/api", request);
        userID = reply.getAsJsonObject("appUser").get("userID").getAsInt();

        CorporateUser user = new CorporateUser();
        user.setUserID(userID);
        user.setEmail(email);
        user.setUserName("Amy");
        user.setCorpParticipant(corporate);
        IxsanexCache.getInstance().setSessionToken(reply.get("sessionToken").getAsString());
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
        JsonObject body = new JsonObject();
        body.addProperty("challengeID", challengeID);
        JsonObject reply = post("https://challenge.service.example/IxsanexPortal/api/challenge/join", body);
        assertTrue(reply.toString(), reply.toString().contains("\"Code\":\"0\""));
    }

    private static JsonObject post(String url, JsonObject body) throws Exception {
        Request.Builder builder = new Request.Builder().url(url);
        String token = IxsanexCache.getInstance().getSessionToken();
        if (token != null && !token.isEmpty()) {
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
        HomeMemberActivity activity = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
        activity.findViewById(R.id.lblMenuChallenges).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            Boolean ok = condition.call();
            if (ok != null && ok) {
                return;
            }
            assertTrue("condition not met within 10 s", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** The fragment of that class shown in the fragment manager, or null. */
    protected static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    protected static String text(View root, int id) {
        View v = root.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    protected static boolean visible(View root, int id) {
        View v = root.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }
}
