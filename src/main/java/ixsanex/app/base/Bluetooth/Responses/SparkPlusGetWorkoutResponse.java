/*
 * Parses one packet of a two-packet workout record and keeps only summaries whose workout type is
 * 1. A type 0 packet of that type is checked against the activity last-sync time and, if newer,
 * becomes a fresh WorkoutData. Any other type 0 packet, or an older or rejected one, sets
 * workoutData to null. A type 1 packet completes a pending WorkoutData with intensity values and
 * adds it to the list. The caller must pass getWorkoutData() from the type 0 response into the
 * constructor for the type 1 packet.
 */
package ixsanex.app.base.Bluetooth.Responses;

import ixsanex.app.base.Bluetooth.SparkPlusTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.StringUtils;
import ixsanex.app.base.model.tracker.WorkoutData;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SparkPlusGetWorkoutResponse extends GetTrackerResponse {


    private List<WorkoutData> workoutDataList;
    /**
     * Shared between the two packets of a record; null tells the type 1 branch to add nothing.
     */
    private WorkoutData workoutData;

    private boolean isInvalid;

    public boolean getIsInvalid(){
        return this.isInvalid;
    }

    /**
     * Set only by type 1 packets whose record number is 19 or higher.
     */
    private boolean isLast;

    public boolean getIsLast(){
        return this.isLast;
    }


    /**
     * workoutData may be null after a rejected, older or non-type-1 summary.
     */
    public SparkPlusGetWorkoutResponse(byte[] data, WorkoutData workoutData) {
        this.data = data;
        this.workoutData = workoutData;
        workoutDataList = new ArrayList<>();
    }

    public List<WorkoutData> getWorkoutDataList() {
        return workoutDataList;
    }

    public WorkoutData getWorkoutData() {
        return workoutData;
    }

    @Override
    public void parseResponse() {
        // Signed byte, so values from 0x80 up read as negative and never reach 19.
        int numberOfRecord = data[1];
        byte packetType = data[2];

        // Reset on every call, so both flags describe only the current packet.
        isInvalid = false;
        isLast = false;

        if (packetType == 0) {
/*          byte[0] - cmd
            byte[1] - workout record
            byte[2] - directory type
            byte[3] - year
            byte[4] - month
            byte[5] - date
            byte[6] - hour
            byte[7] - minute
            byte[8] - workout type
            byte[9] - 2 bytes - duration
            byte[11] - heart rate
            byte[12] - 2 bytes - steps
            byte[14] - 2 bytes - distance - factor of 2 decimal places
            byte[16] - 2 bytes - calories
            */

            String year = "20" + StringUtils.byteToHexString(data[3]);
            String month = StringUtils.byteToHexString(data[4]);
            String date = StringUtils.byteToHexString(data[5]);
            String hour = StringUtils.byteToHexString(data[6]);
            String minute = StringUtils.byteToHexString(data[7]);

            // The workout type is parsed from the hex digits of the byte.
            int workoutType = Integer.parseInt(StringUtils.byteToHexString(data[8]), 16);
            // Big-endian unsigned pairs: 0x01 then 0x2C gives 300.
            byte[] durationData = new byte[]{data[9], data[10]};
            BigInteger duration = new BigInteger(1, durationData);
            int heartRate = Integer.parseInt(StringUtils.byteToHexString(data[11]), 16);
            byte[] stepData = new byte[]{data[12], data[13]};
            BigInteger step = new BigInteger(1, stepData);
            byte[] distanceData = new byte[]{data[14], data[15]};
            BigInteger distance = new BigInteger(1, distanceData);
            // Distance comes in hundredths, so raw 1234 becomes 12.34.
            float roundAidstance = Float.parseFloat(GeneralUtil.formatString(null, "%.2f", distance.floatValue() / 100));
            byte[] calorieData = new byte[]{data[16], data[17]};
            BigInteger calorie = new BigInteger(1, calorieData);
            Logger.info(SparkPlusGetWorkoutResponse.class, "Workout record parsed");

            // Only workout type 1 produces a record; any other type clears the pending record, so
            // its type 1 packet is ignored.
            if (workoutType == 1) {
                // A fresh object replaces whatever the constructor received.
                workoutData = new WorkoutData();
                Logger.info(SparkPlusGetWorkoutResponse.class, "Workout calender set");

                // A date rejected by GeneralUtil.isInvalidFuture nulls workoutData and makes
                // getIsInvalid return true.
                isInvalid = (GeneralUtil.isInvalidFuture(year, month, date));
                Logger.info(SparkPlusTrackerBluetoothManager.class, "isInvalidWorkoutDateSparkPlus: " + isInvalid);

                if (!isInvalid) {

                    Calendar recordTimeStamp = Calendar.getInstance();
                    recordTimeStamp.set(Integer.parseInt(year),
                                            Integer.parseInt(month) - 1,
                                            Integer.parseInt(date),
                                            Integer.parseInt(hour),
                                            Integer.parseInt(minute),
                                            0);
                    recordTimeStamp.set(Calendar.MILLISECOND, 0);

                    // Parsed as yyMMddHHmm, so 2403151230 means 15 March 2024 at 12:30.
                    String lastSync = GeneralUtil.getActivityLastSyncTime();
                    String activityLastSync = GeneralUtil.getActivityLastSyncTime();

                    Logger.info(SparkPlusGetWorkoutResponse.class, "activityLastSync: " + activityLastSync);

                    Calendar lastSyncRecordTimeStamp = Calendar.getInstance();
                    if(lastSync != null)
                        lastSyncRecordTimeStamp.set(Integer.parseInt("20" + lastSync.substring(0, 2)),
                                                    Integer.parseInt(lastSync.substring(2, 4)) - 1,
                                                    Integer.parseInt(lastSync.substring(4, 6)),
                                                    Integer.parseInt(lastSync.substring(6, 8)),
                                                    Integer.parseInt(lastSync.substring(8, 10)), 0);
                    else{
                        // With no stored time, the current time is the cutoff.
                        lastSyncRecordTimeStamp.setTime(new Date());
                    }
                    // Clearing milliseconds on both sides leaves no stray milliseconds from
                    // getInstance in the comparison.
                    lastSyncRecordTimeStamp.set(Calendar.MILLISECOND, 0);

                    String recordTime = String.valueOf(recordTimeStamp.getTime());
                    String lastSyncDate = String.valueOf(lastSyncRecordTimeStamp.getTime());
                    Logger.info(SparkPlusGetWorkoutResponse.class, "parseJStyleCommand: validate workout: " + recordTime + ", " + lastSyncDate);
                    long wRecordTime = recordTimeStamp.getTimeInMillis();
                    long wLastSyncDate = lastSyncRecordTimeStamp.getTimeInMillis();
                    Logger.info(SparkPlusGetWorkoutResponse.class, "parseJStyleCommand: validate workout timestamp: " + wRecordTime + ", " + wLastSyncDate);

                    // Strictly later only: a record at the same minute as the last sync counts as
                    // already synced.
                    if (recordTimeStamp.getTimeInMillis() > lastSyncRecordTimeStamp.getTimeInMillis()) {

                        // The cached activity sync time moves forward to this record's start.
                        IxsanexCache.getInstance().updateActivityLastSyncDate(recordTimeStamp);

                        String usValue = String.valueOf(recordTimeStamp.getTime());
                        Logger.info(SparkPlusGetWorkoutResponse.class, "activityLastSync updated: " + usValue);

                        // Stored as text with a numeric zone offset, for example
                        // 2024-03-15T12:30:00+0000.
                        workoutData.setStartDate(GeneralUtil.getFormattedDate(recordTimeStamp.getTime(), "yyyy-MM-dd'T'HH:mm:ssZ"));

                        workoutData.setDuration(duration.intValue());

                        workoutData.setSteps(step.intValue());
                        workoutData.setDistance(roundAidstance);
                        workoutData.setCalories(calorie.intValue());

                        String received = workoutData.getStartDate();
                        Logger.info(SparkPlusGetWorkoutResponse.class, "Workout record returned: " + received + ", duration ms: " + duration.intValue());
                    } else {
                        workoutData = null;
                        Logger.info(SparkPlusGetWorkoutResponse.class, "No new workout record");
                    }
                } else {
                    workoutData = null;
                    Logger.info(SparkPlusGetWorkoutResponse.class, "Invalid workout record");
                }

            }else {
                // Non-workout summaries clear the pending record, and getIsInvalid stays false for
                // them.
                workoutData = null;
                Logger.info(SparkPlusGetWorkoutResponse.class, "Vo2 max record");
            }
        } else {
            if (packetType == 1) {

                if (workoutData != null) {
                    /*
                        byte[0] - cmd
                        byte[1] - workout record
                        byte[2] - directory type
                        byte[3] - 1 byte - v02 max
                        byte[4] - 2 byte - intensity 1 (moderate)
                        byte[6] - 2 byte - intensity 2 (vigorous)
                     */
                    int vo2Max = Integer.parseInt(StringUtils.byteToHexString(data[3]), 16);
                    // Intensities are big-endian unsigned pairs; VO2 max from byte 3 is only
                    // logged.
                    byte[] intensity1Data = new byte[]{data[4], data[5]};
                    BigInteger intensity1 = new BigInteger(1, intensity1Data);
                    byte[] intensity2Data = new byte[]{data[6], data[7]};
                    BigInteger intensity2 = new BigInteger(1, intensity2Data);
                    Logger.info(SparkPlusGetWorkoutResponse.class, "Workout record returned: " + vo2Max + ", intensity ms: " + intensity1.intValue() + ", " + intensity2.intValue());


                    workoutData.setModerateIntensity(intensity1.intValue());

                    // Vigorous intensity is stored doubled, so raw 15 becomes 30.
                    workoutData.setVigorousIntensity(intensity2.intValue() * 2);

                    workoutData.setToDisplay(true);

                    // At most one record is added per instance, only on this path.
                    workoutDataList.add(workoutData);

                    if(numberOfRecord>=19){
                        isLast = true;
                    }

                } else {

                    // The record-number test also runs with no pending record, so isLast still
                    // turns true after a rejected summary.
                    if(numberOfRecord>=19){
                        isLast = true;
                    }
                }


            }

        }

    }
}
