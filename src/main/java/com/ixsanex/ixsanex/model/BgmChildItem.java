/*
 * Immutable row value: all three parts are fixed by the constructor and only read afterwards, and
 * date and time stay the display strings the caller gave.
 */
package com.ixsanex.ixsanex.model;

import ixsanex.app.base.model.enummodel.BgmStatus;

/**
 * One fasting blood-glucose reading under a day or month of the BGM log: the date and time as
 * shown, and whether the reading was normal or high.
 */
public class BgmChildItem {

    private String date;
    private String time;
    private BgmStatus bgmStatus;

    public BgmChildItem(String date, String time, BgmStatus bgmStatus) {
        this.date = date;
        this.time = time;
        this.bgmStatus = bgmStatus;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public BgmStatus getBgmStatus() {
        return bgmStatus;
    }
}
