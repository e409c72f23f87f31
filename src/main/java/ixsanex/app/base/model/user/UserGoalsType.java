/*
 * Lists each step-tracker goal with the key string it is stored under and the default target used
 * when none is set. Defaults are written as whole numbers but kept as floats.
 */
package ixsanex.app.base.model.user;

public enum UserGoalsType {
    HLS("STEP_TRACKER_HLS_GOAL", 100),
    BloodGlucose("STEP_TRACKER_BLOOD_GLUCOSE_GOAL", 0),
    VO2MAX("STEP_TRACKER_VO2MAX", 10000),
    IntensityMinutes("STEP_TRACKER_INTENSITY_MINUTES_GOAL", 150),
    WORKOUT("STEP_TRACKER_WORKOUT_GOAL", 10000),
    HR("STEP_TRACKER_HR_GOAL", 10000),
    Steps("STEP_TRACKER_STEPS_GOAL", 10000),
    Calories("STEP_TRACKER_CALORIES_GOAL", 300),
    ActivityTime("STEP_TRACKER_ACTIVITY_TIME_GOAL", 90),        //1 hour 30 minutes
    Distance("STEP_TRACKER_DISTANCE_GOAL", 6),
    Weight("STEP_TRACKER_WEIGHT_GOAL", 0),
    SleepTime("STEP_TRACKER_SLEEP_TIME_GOAL", 480)              //8 hours
    ;

    private final String goalType;
    /**
     * The int literals in the constants widen to float. For example, Steps gives 10000.0f and
     * SleepTime gives 480.0f.
     */
    private final float defaultValue;

    UserGoalsType(String goalType, float defaultValue) {
        this.goalType = goalType;
        this.defaultValue = defaultValue;
    }

    public String getGoalType() {
        return goalType;
    }

    public float getDefaultValue() { return defaultValue; }
}
