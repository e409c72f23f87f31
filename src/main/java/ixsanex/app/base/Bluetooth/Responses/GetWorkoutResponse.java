/*
 * Splits a buffer of fixed-length workout records, sized by BLECmdLength.WORKOUT, into WorkoutData
 * entries. parseResponse walks the buffer one record at a time and reads each time stamp from
 * digit pairs. It keeps only records later than the last-sync calendar given to the constructor.
 * Each kept record advances the activity last-sync date in IxsanexCache and is added to the list
 * that getWorkoutDataList returns. The inherited index and isLastRecord fields show where parsing
 * stopped and whether the end marker was seen.
 */
package ixsanex.app.base.Bluetooth.Responses;

import ixsanex.app.base.Bluetooth.BLECmdLength;
import ixsanex.app.base.Bluetooth.StringUtils;
import ixsanex.app.base.model.tracker.WorkoutData;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class GetWorkoutResponse extends GetTrackerResponse{

    private List<WorkoutData> workoutDataList;

    public GetWorkoutResponse(byte[] data, Calendar mCalenderLastSync) {
        this.data = data;
        this.mCalenderLastSync = mCalenderLastSync;

        workoutDataList = new ArrayList<>();
    }

    public List<WorkoutData> getWorkoutDataList() {
        return workoutDataList;
    }

    @Override
    public void parseResponse() {

        int dataLength = BLECmdLength.WORKOUT.getLength();
        int multiplier = (data.length / dataLength);
        boolean isFull = true;

        // The record count rounds up: if the length were 20 and the buffer 45 bytes, multiplier
        // goes from 2 to 3 and isFull becomes false.
        if (data.length % dataLength != 0) {
            isFull = false;
            multiplier++;
        }

        isLastRecord = false;
        // Read signed here, so an end-marker byte of 0xFF gives -1, sets isLastRecord and skips
        // the whole buffer.
        index = data[1];

        if (index == -1 || index == 255) {
            isLastRecord = true;
            return;
        }

        for (int i = 0; i < multiplier; i++) {

            // read each byte of an array data for every dataLength by trackers

            if ((i * dataLength) + 1 >= data.length) {
                break;
            }

            // Read again unsigned through its two hex digits, giving 0 to 255; a value of 255 ends
            // parsing only when the buffer ends in a partial record.
            index = Integer.parseInt(StringUtils.byteToHexString(data[(i * dataLength) + 1]), 16);

            if (!isFull && (index == -1 || index == 255)) {
                isLastRecord = true;
                break;
            }

            // A record is decoded only if byte 20, the last one read from it, is inside the
            // buffer.
            if ((i * dataLength) + 20 >= data.length) {
                break;
            }

            // Each date part is the byte's hex digits later parsed as decimal, so 0x24 gives year
            // 2024 and a month byte of 0x12 gives 12, stored as Calendar month 11.
            String year = "20" + StringUtils.byteToHexString(data[(i * dataLength) + 3]);
            String month = StringUtils.byteToHexString(data[(i * dataLength) + 4]);
            String date = StringUtils.byteToHexString(data[(i * dataLength) + 5]);
            String hour = StringUtils.byteToHexString(data[(i * dataLength) + 6]);
            String minute = StringUtils.byteToHexString(data[(i * dataLength) + 7]);

            boolean isInvalidWorkOut = GeneralUtil.isInvalidFuture(year, month, date);

            Logger.info(GetWorkoutResponse.class, "isInvalidWorkout: " + isInvalidWorkOut);

             if (!isInvalidWorkOut) {

                // A new Calendar for each record goes into the shared recordTimeStamp field, so
                // after the loop that field holds the last valid record's time.
                recordTimeStamp = Calendar.getInstance();
                recordTimeStamp.set(Integer.parseInt(year),
                        Integer.parseInt(month) - 1,
                        Integer.parseInt(date),
                        Integer.parseInt(hour),
                        Integer.parseInt(minute),
                        0);
                recordTimeStamp.set(Calendar.MILLISECOND, 0);

                String recordTime = String.valueOf(recordTimeStamp.getTime());
                String lastSyncDate = String.valueOf(mCalenderLastSync.getTime());
                Logger.info(GetWorkoutResponse.class, "parseJStyleCommand: validate workout: " + recordTime + ", " + lastSyncDate);

                // Strictly later only: a record at exactly the cutoff time is dropped.
                if (recordTimeStamp.getTimeInMillis() > mCalenderLastSync.getTimeInMillis()) {

                    // Updated for each kept record, so the cache ends with the time of the last
                    // record kept in buffer order.
                    IxsanexCache.getInstance().updateActivityLastSyncDate(recordTimeStamp);

                    WorkoutData mWorkoutData = new WorkoutData();

                    String received = "[" + index + "]: " + recordTimeStamp.getTime();
                    Logger.info(GetWorkoutResponse.class, "History workout returned: " + received);

                    mWorkoutData.setStartDate(GeneralUtil.getFormattedDate(recordTimeStamp.getTime(), "yyyy-MM-dd'T'HH:mm:ssZ"));

                    // Two-byte fields are little-endian: the high byte is put first for
                    // BigInteger, and signum 1 keeps the value unsigned, so 0x2C at offset 8 and
                    // 0x01 at offset 9 give 300.
                    byte[] durationData = new byte[]{data[9 + (i * dataLength)], data[8 + (i * dataLength)]};
                    BigInteger duration = new BigInteger(1, durationData);
                    mWorkoutData.setDuration(duration.intValue());

                    int duration_flag = Integer.parseInt(StringUtils.byteToHexString(data[10 + (i * dataLength)]), 16);

                    byte[] stepData = new byte[]{data[12 + (i * dataLength)], data[11 + (i * dataLength)]};
                    BigInteger step = new BigInteger(1, stepData);
                    mWorkoutData.setSteps(step.intValue());

                    byte[] distanceData = new byte[]{data[14 + (i * dataLength)], data[13 + (i * dataLength)]};
                    BigInteger distance = new BigInteger(1, distanceData);
                    // Distance comes in hundredths, so raw 1234 becomes 12.34. Locale.US makes the
                    // decimal mark a dot so that parseFloat accepts the text.
                    Float roundAidstance = Float.parseFloat(String.format(Locale.US, "%.2f", distance.floatValue() / 100));
                    mWorkoutData.setDistance(roundAidstance);

                    byte[] calorieData = new byte[]{data[16 + (i * dataLength)], data[15 + (i * dataLength)]};
                    BigInteger calorie = new BigInteger(1, calorieData);
                    mWorkoutData.setCalories(calorie.intValue());

                    byte[] moderateData = new byte[]{data[18 + (i * dataLength)], data[17 + (i * dataLength)]};
                    BigInteger moderate = new BigInteger(1, moderateData);
                    mWorkoutData.setModerateIntensity(moderate.intValue());

                    byte[] vigorousData = new byte[]{data[20 + (i * dataLength)], data[19 + (i * dataLength)]};
                    BigInteger vigorous = new BigInteger(1, vigorousData);
                    // The vigorous value is stored doubled, so raw 15 is saved as 30.
                    mWorkoutData.setVigorousIntensity(vigorous.intValue() * 2);

                    mWorkoutData.setToDisplay(true);

                    workoutDataList.add(mWorkoutData);

                }
            }
        }

    }
}
