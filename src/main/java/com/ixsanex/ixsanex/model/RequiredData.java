/*
 * Request entry that a screen builds with the no-argument constructor and its setters, then
 * RequiredDataAdapter writes out.
 */
package com.ixsanex.ixsanex.model;

import ixsanex.app.base.model.enummodel.RequiredDataType;

/**
 * One entry of a getRequiredData request: the kind of data and the date range ("yyyy-MM-dd") the
 * screen needs from the server. nextRecord asks the server to also name the date of the next
 * older record beyond the range. RequiredDataAdapter writes dataType as its ordinal.
 */
public class RequiredData {

    private RequiredDataType dataType;
    /**
     * The dates are plain strings; nothing here checks the format or that startDate is not after
     * endDate.
     */
    private String startDate;
    private String endDate;
    /**
     * A boxed Boolean, so it can be left null and still be told apart from an explicit false.
     */
    private Boolean nextRecord;

    public RequiredData() {
    }

    public RequiredDataType getDataType() {
        return dataType;
    }

    public void setDataType(RequiredDataType dataType) {
        this.dataType = dataType;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Boolean getNextRecord() {
        return nextRecord;
    }

    public void setNextRecord(Boolean nextRecord) {
        this.nextRecord = nextRecord;
    }
}
