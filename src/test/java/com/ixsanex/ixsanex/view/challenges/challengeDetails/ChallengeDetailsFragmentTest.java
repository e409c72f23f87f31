package com.ixsanex.ixsanex.view.challenges.challengeDetails;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.challenges.ChallengeTestBase;
import com.ixsanex.ixsanex.view.challenges.fragment.ChallengeProgressFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import ixsanex.app.base.dao.ChallengeDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Joining a challenge from its details: the portal is told (POST join), the progress screen opens. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeDetailsFragmentTest extends ChallengeTestBase {

    @Test
    public void joiningOpensTheProgressScreen() throws Exception {
        logIn(CORPORATE_EMAIL, true);
        final HomeMemberActivity activity = openChallenges();
        // the available tab has fetched the open challenges
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new ChallengeDAO().getChallenge(1) != null;
            }
        });

        // as a tap on the challenge's card opens it
        Bundle args = new Bundle();
        args.putParcelable(ChallengeDetailsFragment.FULL_CHALLENGE, new ChallengeDAO().getChallenge(1));
        ViewUtils.addFragment(activity, R.id.frame_home_member_content, new ChallengeDetailsFragment(),
                ChallengeDetailsFragment.TAG_LOG, false, args);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(activity.getSupportFragmentManager(), ChallengeDetailsFragment.class) != null;
            }
        });
        View details = shown(activity.getSupportFragmentManager(), ChallengeDetailsFragment.class).requireView();
        assertEquals("Step Up Fortnight", text(details, R.id.challenge_name));
        assertEquals(application.getString(R.string.lbl_join_challenge), text(details, R.id.join_button));

        details.findViewById(R.id.join_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(activity.getSupportFragmentManager(), ChallengeProgressFragment.class) != null;
            }
        });

        JsonObject entry = JsonParser.parseString(backend.storeJson()).getAsJsonObject()
                .getAsJsonObject("entries").getAsJsonObject("1").getAsJsonObject(Integer.toString(userID));
        assertEquals("the portal has the member in the challenge", "A", entry.get("status").getAsString());
        final View progress = shown(activity.getSupportFragmentManager(), ChallengeProgressFragment.class).requireView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Step Up Fortnight".equals(text(progress, R.id.challenge_name));
            }
        });
    }
}
