/*
 * Feeds server-shaped records through each DAO's processing of server data and reads them back
 * through the getters the screens use. Every test first calls member() so that
 * StoredDataTestBase's emptied store has a logged-in member and zone. Workouts and resting heart
 * rates arrive as new rows. Heart rates that follow a workout's first record end up under that
 * workout's id. A VO2 max with a known local id overwrites the stored row even though it carries
 * no fitness level.
 */
package ixsanex.app.base.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import ixsanex.app.base.model.enummodel.FitnessLevel;
import ixsanex.app.base.model.tracker.HeartRateData;
import ixsanex.app.base.model.tracker.RestHRData;
import ixsanex.app.base.model.tracker.Vo2MaxData;
import ixsanex.app.base.model.tracker.WorkoutData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * What the phone keeps of the records a login or a sync brings back from the server: the member's
 * workouts, resting heart rates, heart rates and VO2 max results.
 */
@RunWith(RobolectricTestRunner.class)
public class FromServerDAOTest extends StoredDataTestBase {

    /**
     * Local id "12" is the workout id the heart-rate test gives its first record. The start date
     * falls on 2019-01-26, so getWorkoutByDate("2019-01-26") finds it.
     */
    private static WorkoutData workout() {
        WorkoutData workout = new WorkoutData();
        workout.setLocalID("12");
        workout.setStartDate("2019-01-26 09:05:11");
        workout.setDuration(1800);
        workout.setIsDelete(false);
        return workout;
    }

    @Test
    public void aNewWorkoutAndRestingRateAreStored() {
        member("F", "1985-06-01", "Asia/Singapore");
        new WorkoutDAO().processWorkoutsFromServer(new ArrayList<>(Arrays.asList(workout())));
        RestHRData rest = new RestHRData();
        rest.setLocalID("4");
        rest.setStartDate("2019-01-26 07:00:00");
        rest.setHeartRate(58);
        new RestHeartRateDAO().processRestHRFromServer(Arrays.asList(rest));

        // The workout is looked up by its day alone, but the resting heart rate by its full start
        // timestamp.
        assertEquals(Integer.valueOf(1800), new WorkoutDAO().getWorkoutByDate("2019-01-26").getDuration());
        assertEquals(Integer.valueOf(58), new RestHeartRateDAO().getRestHRDataByDate("2019-01-26 07:00:00").getHeartRate());
    }

    @Test
    public void heartRatesAfterAWorkoutsFirstKeepThatWorkout() {
        member("F", "1985-06-01", "Asia/Singapore");
        // Stored directly rather than through the server path, so only the heart-rate processing
        // is under test.
        new WorkoutDAO().insertMultipleWorkoutData(new ArrayList<>(Arrays.asList(workout())));
        HeartRateData first = new HeartRateData();
        first.setDate("2019-01-26 09:05:11");
        first.setHeartRate(120);
        first.setWorkoutID(12);
        HeartRateData next = new HeartRateData();
        next.setDate("2019-01-26 09:06:11");
        next.setHeartRate(131);
        new HeartRateDAO().processHeartrateFromServer(Arrays.asList(first, next), 0);

        // Only the first record names workout 12, yet the later one is found under that id. So
        // processing carries the id forward to the records after the workout's first.
        assertNotNull(new HeartRateDAO().getHeartRateDataByDateAndWorkoutID("2019-01-26 09:06:11", 12));
    }

    @Test
    public void aStoredVo2MaxResultIsUpdatedWithoutAFitnessLevel() {
        member("F", "1985-06-01", "Asia/Singapore");
        Vo2MaxData stored = new Vo2MaxData();
        stored.setLocalID("5");
        stored.setVo2max(38f);
        stored.setFitnessLevel(FitnessLevel.Poor);
        Vo2MaxDataDAO dao = new Vo2MaxDataDAO();
        dao.insertSingleVo2MaxData(stored, true);
        Vo2MaxData fromServer = new Vo2MaxData();
        fromServer.setLocalID("5");
        fromServer.setVo2max(41f);
        // The incoming record sets no fitness level, while the stored one had Poor; the test
        // checks only that the value changes from 38 to 41.
        dao.processVo2MaxDataFromServer(Arrays.asList(fromServer));

        // A delta of 0 demands an exact match, which 41f meets because the value passes through
        // unchanged.
        assertEquals(41f, dao.getVo2MaxDataByID("5").getVo2max(), 0f);
    }
}
