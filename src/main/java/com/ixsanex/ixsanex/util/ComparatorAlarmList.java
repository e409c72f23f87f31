/*
 * Orders alarms by their time-of-day string, earliest first, by adding the parsed hours and
 * minutes to the current moment and comparing the resulting calendars.
 */
package com.ixsanex.ixsanex.util;

import ixsanex.app.base.model.tracker.AlarmData;

import java.util.Calendar;
import java.util.Comparator;

public class ComparatorAlarmList implements Comparator<AlarmData> {

    @Override
    public int compare(AlarmData o1, AlarmData o2){
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        // substring(0,2) needs a two-digit hour, and substring(3) reads everything after one
        // separator as minutes. Strings too short throw StringIndexOutOfBoundsException, and
        // non-digits throw NumberFormatException. For example, "09:30" shifts by 570 minutes and
        // "14:05" by 845, so "09:30" sorts first.
        cal1.add(Calendar.HOUR_OF_DAY, Integer.parseInt(o1.getTime().substring(0,2)));
        cal1.add(Calendar.MINUTE, Integer.parseInt(o1.getTime().substring(3)));
        cal2.add(Calendar.HOUR_OF_DAY, Integer.parseInt(o2.getTime().substring(0,2)));
        cal2.add(Calendar.MINUTE, Integer.parseInt(o2.getTime().substring(3)));
        return cal1.compareTo(cal2);
    }
}
