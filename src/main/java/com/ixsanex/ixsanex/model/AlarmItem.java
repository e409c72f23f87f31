/*
 * Holds one alarm's hour, minute, label, on/off state and per-day repeat states, and can render
 * all but the repeat days as a JSON object. The state is written as the enum ordinal.
 */
package com.ixsanex.ixsanex.model;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmItem {

    private int alarmHour;
    private int alarmMinute;
    private ALARM_STATE alarmState; //0 = disabled; 1 = enabled
    private String alarmLabel;
    private List<ALARM_STATE> repeatDays; // 0 = disabled; 1 = enabled

    /**
     * Keeps the caller's repeat list reference itself rather than a copy, so later changes to that
     * list show through getRepeatDays.
     */
    public AlarmItem(int hr, int mins, String label, ALARM_STATE state, List<ALARM_STATE> repeat) {

        this.repeatDays = repeat;
        this.alarmHour = hr;
        this.alarmMinute = mins;
        this.alarmLabel = label;
        this.alarmState = state;
    }

    public int getAlarmHour() {
        return alarmHour;
    }

    public void setAlarmHour(int alarmHour) {
        this.alarmHour = alarmHour;
    }

    public int getAlarmMinute() {
        return alarmMinute;
    }

    public void setAlarmMinute(int alarmMinute) {
        this.alarmMinute = alarmMinute;
    }

    public ALARM_STATE getAlarmState() {
        return alarmState;
    }

    public void setAlarmState(ALARM_STATE alarmState) {
        this.alarmState = alarmState;
    }

    public String getAlarmLabel() {
        return alarmLabel;
    }

    public void setAlarmLabel(String alarmLabel) {
        this.alarmLabel = alarmLabel;
    }

    public List<ALARM_STATE> getRepeatDays() {
        return repeatDays;
    }

    public void setRepeatDays(List<ALARM_STATE> repeatDays) {
        this.repeatDays = repeatDays;
    }

    /**
     * Builds a fresh object with the keys hour, minutes, label and state; repeatDays is not
     * written. With org.json a null label drops the "label" key. On JSONException the trace is
     * printed and whatever was put so far is returned.
     */
    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("hour", getAlarmHour());
            json.put("minutes", getAlarmMinute());
            json.put("label", getAlarmLabel());
            json.put("state", getAlarmState().ordinal());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Constant order is the serialised value: DISABLE is 0 and ENABLE is 1, so reordering the
     * constants changes the numbers getJSONObject writes.
     */
    public enum ALARM_STATE {
        DISABLE,
        ENABLE
    }
}
