/*
 * Kinds of data that can be required, as plain constants without SerializedName mapping.
 */
package ixsanex.app.base.model.enummodel;

public enum RequiredDataType
{
    FitnessData,
    AggHeartRateData,
    AggWorkoutData,
    AggPhysicalHistoryData,
    PhysicalHistoryData,
    SleepPatternData,
    WorkoutData,
    HeartRateData,
    RestHRData,
    AllDayHRData,
    BgmData
}
