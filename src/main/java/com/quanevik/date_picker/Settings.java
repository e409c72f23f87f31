/*
 * Holds one process-wide clock-format flag; is24Hour sets it and usesAmPm returns its negation.
 */
package com.quanevik.date_picker;

public class Settings {

    public static boolean is24HourFormat = true;

    public void is24Hour(boolean bool) {
        Settings.is24HourFormat = bool;
    }

    public static boolean usesAmPm() {
        return !Settings.is24HourFormat;
    }

}
