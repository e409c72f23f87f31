/*
 * Rates a VO2 max through Vo2MaxClassificationManager and checks the class label it returns.
 * Gender comes from the cached member, while age comes from the argument. The cases pin the
 * boundaries: a value equal to a class's lowest value reaches that class, ages outside the table
 * fall back to its youngest or oldest group, and a value below every class gives VeryPoor.
 */
package ixsanex.app.base.dao.manager;

import static org.junit.Assert.assertEquals;

import ixsanex.app.base.dao.StoredDataTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How a VO2 max is rated for the member's gender and age (the fitness level and percentile the
 * VO2 max screens and the activity report show): the norms of the member's ten-year age group,
 * the class whose lowest value the VO2 max reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class Vo2MaxClassificationManagerTest extends StoredDataTestBase {

    /**
     * The birth date is fixed, so only the age argument chooses the age group.
     */
    private static String rate(String gender, float vo2max, int age) {
        member(gender, "1980-01-15", "UTC");
        return new Vo2MaxClassificationManager(RuntimeEnvironment.getApplication())
                .getClassification(vo2max, age).getClassification();
    }

    @Test
    public void aVo2MaxIsRatedAgainstTheNormsOfTheMembersGenderAndAgeGroup() {
        // a woman of 47 is rated among women of 40 to 49: Excellent from 32.9, Good from 29.0
        assertEquals("Excellent", rate("F", 33.0f, 47));
        // Exactly 32.9 still counts as Excellent, so the lower bound is inclusive; 32.8 drops to
        // Good.
        assertEquals("Excellent", rate("F", 32.9f, 47));
        assertEquals("Good", rate("F", 32.8f, 47));
        // a man of the same age and value: Fair from 33.6, Poor from 30.2
        assertEquals("Poor", rate("M", 33.0f, 47));
        // younger than the youngest group, older than the oldest
        assertEquals("Superior", rate("M", 52.5f, 18));
        assertEquals("Superior", rate("F", 31.5f, 72));
        // 5.0 lies below every class's lowest value and falls to the bottom class.
        assertEquals("VeryPoor", rate("F", 5.0f, 35));
    }
}
