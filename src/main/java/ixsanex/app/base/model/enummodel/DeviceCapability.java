/*
 * Features a device may support. Unlike the numbered enums in this package, these constants carry
 * no SerializedName.
 */
package ixsanex.app.base.model.enummodel;

public enum DeviceCapability
{
    NativeNotification,
    ThirdPartyNotification,
    AlarmClock,
    SleepTracking,
    FitnessTracking,
    Weighing,
    BodyComposition,
    FirmwareUpdate,
    HeartRateTracking,
    AutoSleepTracking,
    WorkoutTracking,
    CustomiseDisplay,
    MoveAlert
}
