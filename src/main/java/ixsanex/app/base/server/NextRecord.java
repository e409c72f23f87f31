/*
 * A plain holder with a no-argument constructor, getters and setters. It has no logic, and both
 * fields stay null until set, so a type with no reported next date leaves nextRecord null.
 */
package ixsanex.app.base.server;

import ixsanex.app.base.model.enummodel.RequiredDataType;

/**
 * Part of a getRequiredData reply: for one data type, the date of the next older record the server
 * holds beyond the range that was asked for (null or empty when there is none). The screen uses it
 * to ask for that day next. NextRecordDataAdapter maps dataType to and from its ordinal.
 */
public class NextRecord {

    private RequiredDataType dataType;
    private String nextRecord;

    public NextRecord() {
    }

    public RequiredDataType getDataType() {
        return dataType;
    }

    public void setDataType(RequiredDataType dataType) {
        this.dataType = dataType;
    }

    public String getNextRecord() {
        return nextRecord;
    }

    public void setNextRecord(String nextRecord) {
        this.nextRecord = nextRecord;
    }
}
