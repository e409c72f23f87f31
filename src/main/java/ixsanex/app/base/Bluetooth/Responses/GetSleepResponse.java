/*
 * Parses packets of sleep records from a wearable and groups consecutive records into sleep
 * sessions, each turned into one SleepData. parseResponse keeps the hex text of every record newer
 * than mCalenderLastSync in rawSleepDataList and compares each record's hour with the session
 * point mCalenderSleep. A large enough gap, or the device's end marker, calls storeSleep, which
 * converts the gathered records with generateSleepRecordFromRawData and starts a fresh list.
 * storeSleep replaces the list and parseResponse moves mCalenderSleep, so a session spanning
 * packets continues only if the caller passes getRawSleepDataList and getmCalenderSleep from one
 * response into the next.
 */
package ixsanex.app.base.Bluetooth.Responses;

import ixsanex.app.base.Bluetooth.BLECmdLength;
import ixsanex.app.base.Bluetooth.StringUtils;
import ixsanex.app.base.model.enummodel.SleepMode;
import ixsanex.app.base.model.tracker.SleepData;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GetSleepResponse extends GetTrackerResponse {

    /**
     * Hex text of accepted records for the open session, last added first; storeSleep replaces it
     * rather than clearing it.
     */
    private List<String> rawSleepDataList;
    /**
     * Finished sessions produced by this response only; it starts empty on each construction.
     */
    private List<SleepData> sleepDataList;
    private int sleepLength;

    /**
     * Session point: the time of the latest accepted record, with its minute cleared except for
     * the record that opened the session; null means no session is open.
     */
    private Calendar mCalenderSleep;
    private boolean isIndex0OnReturn = false;

    public GetSleepResponse(byte[] response, Calendar mCalenderLastSync, List<String> rawSleepDataList, Calendar mCalenderSleep) {
        this.data = response;

        this.mCalenderLastSync = mCalenderLastSync;

        this.rawSleepDataList = rawSleepDataList;
        sleepDataList = new ArrayList<>();

        this.mCalenderSleep = mCalenderSleep;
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
        int unitLength = BLECmdLength.SLEEP.getLength();
        int size = this.data.length / unitLength;
        isLastRecord = false;
        isIndex0OnReturn = false;

        boolean isExactMultiplied = true;
        if (this.data.length % unitLength != 0) {
            size++;
            isExactMultiplied = false;
        }

        // Read here as a signed byte, so 0xFF in the header shows as -1 and sends the packet to
        // the flush branch.
        index = this.data[1];

        if (index != -1 && index != 255) {

            // Hex text of the whole packet, two characters per byte; record i is the unit at
            // offset i.
            String currentResponse = StringUtils.byteArrayToHexString(this.data);

            for (int i = 0; i < size; i++) {

                if ((i * unitLength) + 1 >= this.data.length) {
                    break;
                }

                index = Integer.parseInt(StringUtils.byteToHexString(this.data[(i * unitLength) + 1]), 16);

                // A short packet ending in the end marker closes the open session before
                // returning.
                if (!(isExactMultiplied) && (index == -1 || index == 255)) {
                    isLastRecord = true;
                    storeSleep();
                    return;
                }

                if ((i * unitLength) + unitLength > this.data.length) {
                    break;
                }

                String year = "20" + StringUtils.byteToHexString(this.data[(i * unitLength) + 3]);
                String month = StringUtils.byteToHexString(this.data[(i * unitLength) + 4]);
                String day = StringUtils.byteToHexString(this.data[(i * unitLength) + 5]);
                String hour = StringUtils.byteToHexString(this.data[(i * unitLength) + 6]);
                String minute = StringUtils.byteToHexString(this.data[(i * unitLength) + 7]);
                String second = StringUtils.byteToHexString(this.data[(i * unitLength) + 8]);

                boolean isInvalidSleepData = GeneralUtil.isInvalidFuture(year, month, day);
                Logger.info(GetSleepResponse.class, "isInvalidSleepData: " + isInvalidSleepData);

                if (!isInvalidSleepData) {

                    recordTimeStamp = Calendar.getInstance();
                    recordTimeStamp.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(second));
                    recordTimeStamp.set(Calendar.MILLISECOND, 0);
                    Logger.info(GetSleepResponse.class, "parseJStyleCommand: " + "validate sleep: " + recordTimeStamp.getTime() + ", " + mCalenderLastSync.getTime());
                    if (recordTimeStamp.getTimeInMillis() > mCalenderLastSync.getTimeInMillis()) {
                        IxsanexCache.getInstance().updateSleepGloLastSyncDate(recordTimeStamp);
                        // With no open session, the first accepted record just opens one at its
                        // own, unrounded time.
                        if (mCalenderSleep == null) {
                            mCalenderSleep = recordTimeStamp;
                            Logger.info(GetSleepResponse.class, "parseJStyleCommand: " + "set mCalendarSleep: " + mCalenderSleep.getTime());
                        } else {
                            // Clearing the minute rounds the record down to its hour before the
                            // gap is measured; for example, a session point of 23:00 and a record
                            // at 19:45 give 23:00 and 19:00.
                            recordTimeStamp.set(Calendar.MINUTE, 0);

                            // Session point minus record, truncated to whole hours: the example
                            // above gives 4, which stores the session, while a record later than
                            // the session point gives zero or less and never closes it.
                            int hours = (int) ((mCalenderSleep.getTimeInMillis() - recordTimeStamp.getTimeInMillis()) / 1000 / 3600);

                            Logger.info(GetSleepResponse.class, "parseJStyleCommand: " + "mCalendarSleep: " + mCalenderSleep.getTime() + ", hours: " + hours);

                            // a gap of more than two hours closes the current sleep session
                            if (hours > 2) {
                                // After storing, mCalenderSleep moves to this record, so later
                                // records are measured against the new session point.
                                storeSleep();
                            }
                            // In this branch the session point follows the latest record whether
                            // or not a session was just stored.
                            mCalenderSleep = recordTimeStamp;
                        }

                        // Two hex characters per byte, so record i spans characters i*unitLength*2
                        // up to (i+1)*unitLength*2 of the packet text.
                        String temp = currentResponse.substring(i * unitLength * 2, (i + 1) * unitLength * 2);
                        sleepLength = Integer.parseInt(StringUtils.byteToHexString(this.data[(i * unitLength) + 9]), 16);
                        Logger.info(GetSleepResponse.class, "sleep quality length: " + sleepLength);
                        // Inserted at the front, so element 0 is the most recently accepted
                        // record, which generateSleepRecordFromRawData uses as the session start.
                        rawSleepDataList.add(0, temp);
                        Logger.info(GetSleepResponse.class, "raw sleep size: " + rawSleepDataList.size());
                    }
                }
            }
        } else {
            // An end marker in the header flushes whatever session was gathered from earlier
            // packets.
            isLastRecord = true;
            storeSleep();
        }
    }

    /**
     * Does nothing when no records are gathered, so repeated end markers add no empty sessions.
     */
    private void storeSleep() {
        if (rawSleepDataList != null && rawSleepDataList.size() > 0) {
            SleepData mSleepData = generateSleepRecordFromRawData(rawSleepDataList);
            sleepDataList.add(mSleepData);
            // A new list replaces the field instead of clearing it, so the list the caller passed
            // in still holds the stored records afterwards.
            rawSleepDataList = new ArrayList<>();
        }
    }

    private SleepData generateSleepRecordFromRawData(List<String> rawSleepData) {
        String jsonFilteredSleep = new Gson().toJson(rawSleepData);
        Logger.info(GetSleepResponse.class, "dataFiltered Sleep: " + jsonFilteredSleep);

        int sleepDuration = 0;
        SleepData sleepData = new SleepData();

        // The start time comes from element 0, the record added last.
        String initialStr = rawSleepData.get(0);
        byte[] tempHex = StringUtils.hexStringToByteArray(initialStr);

        // Date bytes have their hex text read as decimal digits, so a day byte shown as 09 gives
        // day 9.
        final int year = Integer.parseInt("20" + StringUtils.byteToHexString(tempHex[3]));
        final int month = Integer.parseInt(StringUtils.byteToHexString(tempHex[4]));
        final int day = Integer.parseInt(StringUtils.byteToHexString(tempHex[5]));
        final int hour = Integer.parseInt(StringUtils.byteToHexString(tempHex[6]));
        final int minute = Integer.parseInt(StringUtils.byteToHexString(tempHex[7]));
        final int second = Integer.parseInt(StringUtils.byteToHexString(tempHex[8]));

        Calendar startDate = Calendar.getInstance();
        startDate.set(year, month - 1, day, hour, minute, second);
        String startDateStamp = GeneralUtil.getFormattedDateStringFromServer(Long.toString(startDate.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ");
        sleepData.setStartDate(startDateStamp);

        if (rawSleepData.size() > 0) {
            for (int i = 0; i < rawSleepData.size(); i++) {
                rawSleepData.get(i).substring(0, rawSleepData.get(i).length() - 2);
            }

            int durationCounter = 0;
            for (String sleepData1 : rawSleepData) {
                byte[] sleepTempHex = StringUtils.hexStringToByteArray(sleepData1);
                // Byte 9 of each record, read unsigned from hex, is summed; the total times 5 is
                // the duration in minutes, so counts of 12 and 6 give 90.
                durationCounter += Integer.parseInt(StringUtils.byteToHexString(sleepTempHex[9]), 16);
            }
            sleepData.setDuration(durationCounter * 5);

            // List.toString wraps the elements in brackets and joins them with ", "; stripping the
            // brackets and swapping the separator gives text like AB12;CD34, which relies on hex
            // text containing no brackets or commas.
            String sleepFiltered = rawSleepData.toString().replace("[", "").replace("]", "");
            sleepFiltered = sleepFiltered.replace(", ", ";");
            Logger.info(GetSleepResponse.class, "Sleep data filtered: " + sleepFiltered);

            sleepData.setSleepData(sleepFiltered);
        } else {
            sleepData.setSleepData("");
            sleepData.setDuration(0);
        }

        Calendar endDate = Calendar.getInstance();
        // The end is the start plus the duration in minutes, so 90 minutes from 22:10 ends at
        // 23:40.
        endDate.setTimeInMillis(startDate.getTimeInMillis());
        endDate.add(Calendar.MINUTE, sleepData.getDuration());

        String endDateStamp = GeneralUtil.getFormattedDateStringFromServer(Long.toString(endDate.getTimeInMillis()), "yyyy-MM-dd'T'HH:mm:ssZ");

        sleepData.setEndDate(endDateStamp);
        int duration = sleepData.getDuration();
        Logger.info(GetSleepResponse.class, "Sleep data duration: " + duration);
        sleepData.setSleepMode(SleepMode.Auto);

        return sleepData;
    }
}
