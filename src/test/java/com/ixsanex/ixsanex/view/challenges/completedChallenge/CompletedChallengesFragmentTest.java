/*
 * Robolectric tests drive the member home into the Completed tab of the challenges hub and read
 * its list back as plain strings. The finished helper writes a completed challenge and the
 * logged-in member's result in it straight into the DAOs, so it has to run after logIn has set
 * userID. The rows helper lays the RecyclerView out and flattens each bound row. Each test clicks
 * the Completed tab, idles the main looper so the child fragment is committed, then polls with
 * waitFor until the expected row count appears before asserting.
 */
package com.ixsanex.ixsanex.view.challenges.completedChallenge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.challenges.ChallengeTestBase;
import com.ixsanex.ixsanex.view.challenges.fragment.ChallengeProgressFragment;
import com.ixsanex.ixsanex.view.challenges.fragment.MainChallengesFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

import ixsanex.app.base.dao.ChallengeDAO;
import ixsanex.app.base.dao.IndividualChallengeProgressDAO;
import ixsanex.app.base.dao.IndividualDAO;
import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.challenge.IndividualChallengeProgress;
import ixsanex.app.base.model.enummodel.ActivityType;
import ixsanex.app.base.model.enummodel.ChallengeDataType;
import ixsanex.app.base.model.enummodel.ChallengeJoinMethod;
import ixsanex.app.base.model.enummodel.ChallengeStatus;
import ixsanex.app.base.model.enummodel.ChallengeType;
import ixsanex.app.base.model.enummodel.ParticipantStatus;
import ixsanex.app.base.model.enummodel.ParticipantType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The Completed tab lists the challenges the member finished, newest first, each with the trophy
 * earned: gold for first place in a "highest" challenge, none for a target missed.
 */
@RunWith(RobolectricTestRunner.class)
public class CompletedChallengesFragmentTest extends ChallengeTestBase {

    /** A finished challenge and the member's result in it, as an earlier sync stored them. */
    private void finished(int id, String title, ActivityType type, String endDate, int rank, float value) {
        // Every challenge gets the same fixed fields; only the id, title, activity type and end
        // date vary, so each test row differs in the trophy rule and the sort position.
        Challenge c = new Challenge();
        c.setChallengeID(id);
        c.setServiceID(1);
        c.setChallengeType(ChallengeType.CHALLENGE);
        c.setChallengeStatus(ChallengeStatus.COMPLETED);
        c.setChallengeJoinMethod(ChallengeJoinMethod.OPEN);
        c.setParticipantType(ParticipantType.INDIVIDUAL);
        c.setActivityType(type);
        c.setChallengeDataType(ChallengeDataType.STEPS);
        c.setImageUrl("TROPHY");
        c.setTitle(title);
        // The first eight characters of a yyyy-MM-dd end date keep year, month and the trailing
        // dash, so "2024-12-31" starts at "2024-12-01T00:00:00", the first day of that month.
        c.setStartDate(endDate.substring(0, 8) + "01T00:00:00");
        // The challenge closes at the last second of its end day.
        c.setEndDate(endDate + "T23:59:59");
        c.setActivityTarget(10000);
        c.setNumberOfTimes(5);
        c.setJoinedParticipant(8);
        c.setDeleted(false);
        List<Challenge> challenges = new ArrayList<>();
        challenges.add(c);
        new ChallengeDAO().insertMultipleChallengeData(challenges, true);

        IndividualChallengeProgress p = new IndividualChallengeProgress();
        p.setChallengeID(id);
        // The progress row is keyed by the local individual ID found from userID, which is why
        // both tests log in before calling this.
        p.setIndividualID(new IndividualDAO().getIndividualByIxsanexID(userID));
        p.setParticipantStatus(ParticipantStatus.ACTIVE);
        // Rank and value decide the trophy: in the first test Spring Steps, a HighestSteps
        // challenge at rank 1, shows trophy_gold, while Winter Target, a target challenge at value
        // 3 against setNumberOfTimes(5), shows trophy_none.
        p.setIndividualRank(rank);
        p.setValue(value);
        List<IndividualChallengeProgress> progress = new ArrayList<>();
        progress.add(p);
        new IndividualChallengeProgressDAO().insertMultipleIndividualChallengeProgressData(progress, true);
    }

    /** Each row as "year | title | label | trophy drawables". */
    private static List<String> rows(View list) {
        // A detached RecyclerView has no children until it is measured and laid out, so it gets an
        // exact 1080 by 6000 pixel box, tall enough for every row to be bound at once.
        RecyclerView rows = list.findViewById(R.id.staggeredList);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 6000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            StringBuilder line = new StringBuilder();
            // A row whose year label is hidden contributes "-" in place of the year.
            line.append(visible(row, R.id.yearLabel) ? text(row, R.id.yearLabel) : "-")
                    .append(" | ").append(text(row, R.id.challenge_item_title))
                    .append(" | ").append(text(row, R.id.completedLabel)).append(" |");
            // Each trophy appears as its own ImageView inside this group, so a row can list
            // several drawables or none.
            ViewGroup trophies = row.findViewById(R.id.viewGroupTrophyIcon);
            for (int t = 0; t < trophies.getChildCount(); t++) {
                // The Robolectric shadow records which drawable resource the image was created
                // from, and the entry name turns that id into a name such as trophy_gold.
                int res = shadowOf(((ImageView) trophies.getChildAt(t)).getDrawable()).getCreatedFromResId();
                line.append(' ').append(row.getResources().getResourceEntryName(res));
            }
            texts.add(line.toString());
        }
        return texts;
    }

    @Test
    public void listsFinishedChallengesWithTheirTrophies() throws Exception {
        logIn(CORPORATE_EMAIL, true);
        finished(101, "Winter Target", ActivityType.HitStepsTargetMultipleTimes, "2024-12-31", 0, 3f);
        finished(102, "Spring Steps", ActivityType.HighestSteps, "2025-04-30", 1, 152000f);
        HomeMemberActivity activity = openChallenges();
        MainChallengesFragment hub = shown(activity.getSupportFragmentManager(), MainChallengesFragment.class);
        // Idling the main looper lets the tab click's fragment transaction commit before the child
        // fragment manager is searched.
        hub.requireView().findViewById(R.id.completedChallenges).performClick();
        ShadowLooper.idleMainLooper();
        final View list = shown(hub.getChildFragmentManager(), CompletedChallengesFragment.class).requireView();

        // Rows appear only after the stored challenges are loaded and bound, so the condition is
        // polled rather than checked once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).size() == 2;
            }
        });
        // The list is newest first: Spring Steps, ending in April 2025, sits above Winter Target,
        // ending in December 2024.
        assertEquals("[2025 | Spring Steps | COMPLETED | trophy_gold, 2024 | Winter Target | COMPLETED | trophy_none]",
                rows(list).toString());
    }

    @Test
    public void aFinishedChallengeShowsWhenItsLeaderboardBecameFinal() throws Exception {
        // New Year Walk (seed.json) ran from 40 to 27 days ago; its leaderboard was final a day later
        logIn(CORPORATE_EMAIL, true);
        // Challenge 4 in the seed is the one that ran from 40 to 27 days ago.
        joinedWhileItRan(4);
        final HomeMemberActivity activity = openChallenges();
        MainChallengesFragment hub = shown(activity.getSupportFragmentManager(), MainChallengesFragment.class);
        hub.requireView().findViewById(R.id.completedChallenges).performClick();
        ShadowLooper.idleMainLooper();
        final View list = shown(hub.getChildFragmentManager(), CompletedChallengesFragment.class).requireView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).size() == 1;
            }
        });

        ((RecyclerView) list.findViewById(R.id.staggeredList)).getChildAt(0).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ChallengeProgressFragment progress = shown(activity.getSupportFragmentManager(), ChallengeProgressFragment.class);
                // The progress fragment may not exist yet, so it is null-checked before its time
                // zone group is tested for visibility.
                return progress != null && visible(progress.requireView(), R.id.viewGroupChallengeTimeZone);
            }
        });
        // The challenge ended 27 days ago and its leaderboard became final one day later, which is
        // 26 days before today in UTC; Locale.ENGLISH keeps the month abbreviation the same
        // whatever the device locale.
        String finalAt = LocalDate.now(ZoneOffset.UTC).minusDays(26).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
        assertEquals("Final leaderboard as of " + finalAt + " 00:00 (GMT+00:00)", text(shown(activity.getSupportFragmentManager(),
                ChallengeProgressFragment.class).requireView(), R.id.challenge_time_zone));
    }
}
