/*
 * A Robolectric test of the About tab of a joined challenge: it checks the description and prize
 * text, then leaves the challenge through the confirmation dialog. After leaving, it polls two
 * stores in turn. First the fake backend's JSON must show the entry status "W"; then the local
 * progress row must show WITHDRAWN. Only then does it expect the challenges hub to be back.
 */
package com.ixsanex.ixsanex.view.challenges.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.google.gson.JsonParser;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.challenges.ChallengeTestBase;
import com.ixsanex.ixsanex.view.challenges.DialogPopUpLeaveChallenge;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import ixsanex.app.base.dao.IndividualChallengeProgressDAO;
import ixsanex.app.base.dao.IndividualDAO;
import ixsanex.app.base.model.enummodel.ParticipantStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * The About tab of a joined challenge: its facts, and leaving it, which the portal is told
 * (POST leave) and the member's stored entry records, before the challenges hub comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewAboutFragmentTest extends ChallengeTestBase {

    /**
     * The backend keeps entries by challenge ID, then by user ID as a string key; this reads the
     * status of the logged-in member's entry in challenge 1.
     */
    private String portalStatus() {
        return JsonParser.parseString(backend.storeJson()).getAsJsonObject().getAsJsonObject("entries")
                .getAsJsonObject("1").getAsJsonObject(Integer.toString(userID)).get("status").getAsString();
    }

    @Test
    public void leavingFromTheAboutTab() throws Exception {
        logIn(CORPORATE_EMAIL, true);
        joinedEarlier(1);
        final HomeMemberActivity activity = openChallenges();
        ChallengeProgressFragment progress = openJoinedChallenge(activity, "Step Up Fortnight");

        // The About tab is a child fragment of the progress page, so it is looked up in that
        // page's child fragment manager.
        progress.requireView().findViewById(R.id.lbl_about).performClick();
        ShadowLooper.idleMainLooper();
        View about = shown(progress.getChildFragmentManager(), ViewAboutFragment.class).requireView();
        assertEquals("Walk the most steps in two weeks.", text(about, R.id.about_description));
        assertEquals("A pair of running shoes", text(about, R.id.about_prize));
        assertEquals(View.VISIBLE, about.findViewById(R.id.leave_challenge).getVisibility());

        about.findViewById(R.id.leave_challenge).performClick();
        ShadowLooper.idleMainLooper();
        DialogPopUpLeaveChallenge confirm = shown(activity.getSupportFragmentManager(), DialogPopUpLeaveChallenge.class);
        assertNotNull("leaving asks first", confirm);
        // Leaving only proceeds once the dialog's leave button confirms it.
        confirm.requireView().findViewById(R.id.leave_button).performClick();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The portal is polled first, because the POST leave request completes
                // asynchronously.
                return "W".equals(portalStatus());
            }
        });
        final int individualID = new IndividualDAO().getIndividualByIxsanexID(userID);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The local progress row is looked up by challenge 1 and the member's individual
                // ID, not by userID.
                return new IndividualChallengeProgressDAO().getChallengeProgressByChallengeID(1, individualID)
                        .getParticipantStatus() == ParticipantStatus.WITHDRAWN;
            }
        });
        assertNotNull("back on the challenges hub",
                shown(activity.getSupportFragmentManager(), MainChallengesFragment.class));
    }
}
