/*
 * Base type for parsed tracker replies: subclasses set data, run parseResponse, then expose the
 * record index, last-record flag and record times.
 */
package ixsanex.app.base.Bluetooth.Responses;

import java.util.Calendar;

public class GetTrackerResponse {
    public boolean isLastRecord;
    public int index;
    public Calendar recordTimeStamp;
    public Calendar mCalenderLastSync;
    public byte[] data;

    public GetTrackerResponse() {
    }

    public boolean isLastRecord() {
        return isLastRecord;
    }

    public int getIndex() {
        return index;
    }

    public void parseResponse(){
        // Byte 1 is a signed Java byte, so 0xFF reads as -1.
        index = data[1];

    }


}
