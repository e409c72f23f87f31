/*
 * Names one last-sync timestamp for each kind of data, with no SerializedName mapping.
 */
package ixsanex.app.base.model.enummodel;

public enum LastSyncDate
{
    FitnessLastSync,
    SleepLastSync,
    WorkoutLastSync,
    HRLastSync,
    AllDayHRLastSync,
    ActivityLastSync,
    HRGloLastSync,
    SleepGloLastSync
}
