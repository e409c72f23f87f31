/*
 * Lists the kinds of fitness data; constants only, without values or behaviour.
 */
package ixsanex.app.base.model.tracker;

public enum FitnessDataType {
    VO2MAX,
    IntensityMinutes,
    WORKOUT,
    HR,
    Steps,
    Calories,
    ActiveMinutes,
    Distance,
    SleepTime

}
