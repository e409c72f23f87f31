/*
 * Unit-tests the top-level functions of ChallengeDataHelperKt and ChallengeDataManager's ranking
 * percentage, under Robolectric so the application context can supply the strings. Every case
 * builds its own Challenge through challenge, with dates placed relative to today by day. plain
 * strips the bold tags that the screens' HTML results carry, so only the words are compared.
 */
package com.ixsanex.ixsanex.view.challenges.shared;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.challenges.shared.managers.ChallengeDataManager;

import ixsanex.app.base.model.challenge.Challenge;
import ixsanex.app.base.model.enummodel.ActivityType;
import ixsanex.app.base.model.enummodel.ChallengeStatus;
import ixsanex.app.base.model.enummodel.ChallengeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.Arrays;

/**
 * The rules the challenge screens show a challenge by: its period, the days left or to its start,
 * the member's standing, and the trophy a result earns.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeDataHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an ordinary challenge that covers whole days, from midnight of the start to the last
     * second of the end, with a target count of 5 that the ranking and trophy cases measure hits
     * against.
     */
    private static Challenge challenge(ActivityType type, ChallengeStatus status, String start, String end) {
        Challenge c = new Challenge();
        c.setChallengeID(7);
        c.setChallengeType(ChallengeType.CHALLENGE);
        c.setActivityType(type);
        c.setChallengeStatus(status);
        c.setStartDate(start + "T00:00:00");
        c.setEndDate(end + "T23:59:59");
        c.setNumberOfTimes(5);
        return c;
    }

    /** A day counted from today, as the app's dates are read (the device's zone). */
    private static String day(int fromToday) {
        return LocalDate.now().plusDays(fromToday).toString();
    }

    private static String plain(String html) {
        return html.replace("<b>", "").replace("</b>", "");
    }

    @Test
    public void periodRunsFromTheEarliestStartToTheLatestEnd() {
        Challenge march = challenge(ActivityType.HighestSteps, ChallengeStatus.COMPLETED, "2020-03-01", "2020-03-31");
        // A single challenge names its year only once, after the end date.
        assertEquals("01 Mar - 31 Mar 2020", ChallengeDataHelperKt.createDateRange(march, context));

        // a campaign and its challenges, in any order
        Challenge june = challenge(ActivityType.HighestSteps, ChallengeStatus.COMPLETED, "2020-06-01", "2020-06-30");
        Challenge february = challenge(ActivityType.HighestSteps, ChallengeStatus.COMPLETED, "2020-02-10", "2020-02-20");
        // The list form takes the earliest start (10 Feb, from february) and the latest end (30
        // Jun, from june), whatever order the list is in.
        assertEquals("10 Feb - 30 Jun 2020", ChallengeDataHelperKt.createDateRange(Arrays.asList(march, june, february)));
    }

    @Test
    public void daysLeftOrDaysToStart() {
        String yesterday = day(-1);
        // A scheduled challenge counts the days from today to its start, with a singular DAY when
        // the count is one.
        assertEquals("STARTING IN 1 DAY", plain(ChallengeDataHelperKt.getDaysLeft(
                challenge(ActivityType.HighestSteps, ChallengeStatus.SCHEDULED, day(1), day(10)), context)));
        assertEquals("STARTING IN 6 DAYS", plain(ChallengeDataHelperKt.getDaysLeft(
                challenge(ActivityType.HighestSteps, ChallengeStatus.SCHEDULED, day(6), day(10)), context)));
        // In progress, the count runs from today to the end date: ending today gives the last-day
        // label rather than a count of zero, and ending tomorrow gives 1 DAY LEFT.
        assertEquals(context.getString(R.string.lbl_last_day), ChallengeDataHelperKt.getDaysLeft(
                challenge(ActivityType.HighestSteps, ChallengeStatus.IN_PROGRESS, yesterday, day(0)), context));
        assertEquals("1 DAY LEFT", plain(ChallengeDataHelperKt.getDaysLeft(
                challenge(ActivityType.HighestSteps, ChallengeStatus.IN_PROGRESS, yesterday, day(1)), context)));
        assertEquals("12 DAYS LEFT", plain(ChallengeDataHelperKt.getDaysLeft(
                challenge(ActivityType.HighestSteps, ChallengeStatus.IN_PROGRESS, yesterday, day(12)), context)));
        // A finished or stopped challenge shows its status whatever its dates, even a terminated
        // one whose end is still 5 days away.
        assertEquals("COMPLETED", ChallengeDataHelperKt.getDaysLeft(
                challenge(ActivityType.HighestSteps, ChallengeStatus.COMPLETED, day(-20), day(-5)), context));
        assertEquals("TERMINATED", ChallengeDataHelperKt.getDaysLeft(
                challenge(ActivityType.HighestSteps, ChallengeStatus.TERMINATED, day(-20), day(5)), context));
    }

    @Test
    public void standingIsHitsLeftForTargetsAndRankForHighest() {
        Challenge target = challenge(ActivityType.HitStepsTargetMultipleTimes, ChallengeStatus.IN_PROGRESS, day(-3), day(3));
        // For a hit-the-target challenge the rank argument (9) plays no part: the count is the 5
        // target hits minus the hits so far, 5 - 2 = 3, singular at 1, and any count at or past 5
        // reads as achieved, never as a negative number.
        assertEquals("3 more hits to reach the target", plain(ChallengeDataHelperKt.getRanking(target, 9, 2, context)));
        assertEquals("1 more hit to reach the target", ChallengeDataHelperKt.getRanking(target, 9, 4, context));
        assertEquals("Target achieved", ChallengeDataHelperKt.getRanking(target, 9, 5, context));
        assertEquals("Target achieved", ChallengeDataHelperKt.getRanking(target, 9, 7, context));

        Challenge highest = challenge(ActivityType.HighestAverageDailySteps, ChallengeStatus.IN_PROGRESS, day(-3), day(3));
        // For a highest-value challenge the rank is shown as given, and rank 0 means no rank yet.
        assertEquals("RANK 2", plain(ChallengeDataHelperKt.getRanking(highest, 2, 0, context)));
        assertEquals("NOT RANKED YET", ChallengeDataHelperKt.getRanking(highest, 0, 0, context));

        // the leaderboard's top-percentage, rounded to tens: 16th of 25 is the top 60 %
        ChallengeDataManager manager = new ChallengeDataManager(0);
        // Percentages round to the nearest ten with halves going up: 16 of 25 is 64 and gives 60,
        // 13 of 20 is 65 and gives 70, and 5 of 5 is 100.
        assertEquals(60, manager.getRankingPercentage(16, 25));
        assertEquals(70, manager.getRankingPercentage(13, 20));
        assertEquals(100, manager.getRankingPercentage(5, 5));
    }

    @Test
    public void trophyFollowsTheResult() {
        Challenge target = challenge(ActivityType.HitIntensityTargetMultipleTimes, ChallengeStatus.COMPLETED, day(-9), day(-2));
        // A target challenge earns its trophy once the result reaches the 5-hit target, including
        // a result past it. A rank does not make up for a short result: 4 hits with rank 1 earns
        // none.
        assertEquals(R.drawable.trophy_target, ChallengeDataHelperKt.getTrophyIcon(target, 5f, 0));
        assertEquals(R.drawable.trophy_target, ChallengeDataHelperKt.getTrophyIcon(target, 8f, 0));
        assertEquals(R.drawable.trophy_none, ChallengeDataHelperKt.getTrophyIcon(target, 4f, 1));
        target.setNumberOfTimes(0);
        assertEquals("a challenge with no target count earns none", R.drawable.trophy_none,
                ChallengeDataHelperKt.getTrophyIcon(target, 3f, 0));

        Challenge highest = challenge(ActivityType.HighestSteps, ChallengeStatus.COMPLETED, day(-9), day(-2));
        // A highest-value challenge's trophy follows the rank: ranks 1, 2 and 3 give gold, silver
        // and bronze, and rank 4 or an unranked 0 gives none.
        assertEquals(R.drawable.trophy_gold, ChallengeDataHelperKt.getTrophyIcon(highest, 90000f, 1));
        assertEquals(R.drawable.trophy_silver, ChallengeDataHelperKt.getTrophyIcon(highest, 80000f, 2));
        assertEquals(R.drawable.trophy_bronze, ChallengeDataHelperKt.getTrophyIcon(highest, 70000f, 3));
        assertEquals(R.drawable.trophy_none, ChallengeDataHelperKt.getTrophyIcon(highest, 60000f, 4));
        assertEquals(R.drawable.trophy_none, ChallengeDataHelperKt.getTrophyIcon(highest, 0f, 0));
    }
}
