/*
 * Decides whether one sleep packet is new enough to keep by checking it against the stored sleep
 * last-sync value. parseResponse reads the packet's date and hour from digit pairs and compares
 * the date with the stored one. On the same day it also compares the caller's index with the
 * stored index. An accepted packet is added as hex text to the list the caller passed in, and it
 * moves the sleep last-sync value in IxsanexCache forward.
 */
package ixsanex.app.base.Bluetooth.Responses;

import ixsanex.app.base.Bluetooth.SparkTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.StringUtils;
import ixsanex.app.base.model.tracker.SleepData;

import android.text.TextUtils;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SparkGetSleepResponse extends GetTrackerResponse{

    private List<String> rawSleepDataList;
    private List<SleepData> sleepDataList;
    private boolean hasIndex0;
    private boolean syncAll;
    /**
     * Set by the constructor; it hides the inherited field of the same name, and parseResponse
     * compares this one.
     */
    private int index;
    private Calendar mCalenderSleep;

    /**
     * rawSleepDataList is added to in place, so the caller sees accepted packets through its own
     * reference.
     */
    public SparkGetSleepResponse(byte[] data, List<String> rawSleepDataList, boolean syncAll, int index) {
        this.data = data;
        this.rawSleepDataList = rawSleepDataList;
        this.sleepDataList = new ArrayList<>();
        this.syncAll = syncAll;
        this.index = index;
    }

    public List<SleepData> getSleepDataList() {
        return sleepDataList;
    }

    public List<String> getRawSleepDataList() {
        return rawSleepDataList;
    }

    public Calendar getmCalenderSleep() {
        return mCalenderSleep;
    }

    @Override
    public void parseResponse() {
        //data
        String strs16 = StringUtils.byteArrayToHexString(data);
        Logger.info(SparkGetSleepResponse.class, "parseJStyleCommand: index: " + index + ", data: " + strs16);


        // Bytes 2 to 5 hold year, month, day and hour, each kept as hex digits, so 0x24 0x03 0x15
        // gives the date text 240315.
        String year = StringUtils.byteToHexString(data[2]);
        String month = StringUtils.byteToHexString(data[3]);
        String day = StringUtils.byteToHexString(data[4]);
        String hour = StringUtils.byteToHexString(data[5]);
        StringUtils.byteToHexString(data[6]);
        Logger.info(SparkGetSleepResponse.class, "parseJStyleCommand: " + year + month + day + hour);

        // sleep flag
        byte sleepFlag = data[6];
        // parsing
        String strs = StringUtils.byteToHexString(data[6]);
        Logger.info(SparkGetSleepResponse.class, "parseJStyleCommand: is sleep: " + sleepFlag + ", parse: " + strs);

        String lastSync = IxsanexPreferenceManager.getInstance().getSleepLastSyncDate();

        // When preferences hold nothing, GeneralUtil supplies the value; if that is null too, no
        // packet is kept.
        if (lastSync == null || TextUtils.isEmpty(lastSync)) {
            lastSync = GeneralUtil.getLastSleepSyncDate();
        }
        Logger.info(SparkTrackerBluetoothManager.class, "#sleep - parseJStyleCommand: lastSync: " + lastSync);

        if (lastSync != null) {
            // yymmdd followed by the last synced index in hex
            int lastSynIndex = Integer.parseInt(lastSync.substring(6), 16);
            int rawIndex = index;
            Logger.info(SparkGetSleepResponse.class, "parseJStyleCommand: raw index: " + rawIndex + ", lastSyncIndex: " + lastSynIndex + ", lastSync: " + lastSync);
            String lastSynDate = lastSync.substring(0, 2) + lastSync.substring(2, 4) + lastSync.substring(4, 6);
            String rawDate = (year + month + day);
            // String comparison works as date order here, provided each part is two digits wide.
            int isToDateValue = lastSynDate.compareTo(rawDate);
            Logger.info(SparkGetSleepResponse.class, "parseJStyleCommand: " +
                    " ---------------> lastSyc date: " + lastSynDate + ", raw date : " + rawDate + ", compare: " + isToDateValue);

            if (lastSynDate.compareTo(rawDate) == 0) {
                // On the stored day only a higher index is kept, so 11 passes against 10 and a
                // repeated 10 is skipped.
                if (index > lastSynIndex) {
                    String lastSyncDate = year + month + day + hour;
                    IxsanexCache.getInstance().updateSleepLastSyncDate(lastSyncDate);
                    Logger.info(SparkGetSleepResponse.class, "parseJStyleCommand: --------add sleep last sync ----------> " + lastSyncDate);
                    rawSleepDataList.add(StringUtils.byteArrayToHexString(data));
                }
            } else if (lastSynDate.compareTo(rawDate) < 0) {
                // The new stored value is the packet's date and hour, for example 24031522.
                String lastSyncDate = year + month + day + hour;
                IxsanexCache.getInstance().updateSleepLastSyncDate(lastSyncDate);
                Logger.info(SparkGetSleepResponse.class, "parseJStyleCommand: --------add sleep last sync ----------> " + lastSyncDate);
                rawSleepDataList.add(StringUtils.byteArrayToHexString(data));
            }
        }


    }

}
