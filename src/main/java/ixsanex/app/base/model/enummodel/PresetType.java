/*
 * The seven weekdays, declared from SUNDAY to SATURDAY in that order.
 */
package ixsanex.app.base.model.enummodel;

public enum PresetType
{
    SUNDAY,
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY
}
