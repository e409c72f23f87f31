/*
 * Kinds of data a device supplies, with no SerializedName mapping.
 */
package ixsanex.app.base.model.enummodel;

public enum DeviceDataType
{
    ActivityData,
    PhysiologicalData,
    HeartRateData,
    WorkoutData,
    AllDayHRData,
    Vo2MaxData,
    BGMData
}
