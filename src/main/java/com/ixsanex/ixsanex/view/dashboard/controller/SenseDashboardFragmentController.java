/*
 * Drives a weigh-in dashboard. It reads the user's weight history from local DAOs, asks a remote
 * service for history ranges and saves the returned records, and turns weight, goal, fat, muscle,
 * bone and water figures into display numbers packed in Bundles. The constructor builds the DAOs,
 * the scale manager and a request manager whose callbacks store data and pass each outcome to
 * empty hook methods that a subclass can override. refreshDashboard or initWeightHistoryItem fills
 * the weightHistoryItem field, which the fat, muscle and water indicator methods read, so one of
 * them should run before those methods.
 */
package com.ixsanex.ixsanex.view.dashboard.controller;

import ixsanex.app.base.Bluetooth.SenseScaleBluetoothManager;
import ixsanex.app.base.dao.AggPhysicalHistoryDAO;
import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.enummodel.RequiredDataType;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.RetrieveRequiredDataManager;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.model.RequiredData;
import com.ixsanex.ixsanex.server.model.Status;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.device.WeighInController;
import com.ixsanex.ixsanex.view.home.MainApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SenseDashboardFragmentController extends WeighInController {

    public static final String LOG_TAG = DashboardFragmentController.class.getSimpleName();

    /**
     * Scale Bluetooth manager taken from the shared cache; it is kept here but not read by any
     * shown method.
     */
    private SenseScaleBluetoothManager manager;
    private WeightDAO weightDAO;
    private AggPhysicalHistoryDAO mAggPhysicalHistoryDAO;
    /**
     * Current history record loaded by refreshDashboard or initWeightHistoryItem. It stays null
     * when the DAO finds nothing, and the indicator methods then fall back to a body fat or muscle
     * value of 0.
     */
    private WeightData weightHistoryItem;
    /**
     * Record one place further than weightHistoryItem in the DAO's limit-based query; only
     * refreshDashboard assigns it.
     */
    private WeightData prevWeightHistoryItem;
    /**
     * Request manager built once in the constructor; getRequiredData sends every request through
     * it, and its overridden callbacks handle the replies.
     */
    private RetrieveRequiredDataManager mRetrieveRequiredDataManager;
    /**
     * Kept so the margin and indicator calculations can read the screen density from its
     * resources.
     */
    private FragmentActivity activity;

    /**
     * Builds every collaborator at construction, so getRequiredData and the DAO-backed methods can
     * be called right away. The request manager must exist before any request, because
     * getRequiredData uses it without a null check.
     */
    public SenseDashboardFragmentController(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
        weightDAO = new WeightDAO();
        mAggPhysicalHistoryDAO = new AggPhysicalHistoryDAO();
        initBluetoothManager();

        initRequiredDataRetrieval();
    }

    private void initBluetoothManager() {
        // Passing false to getManager and casting to the sense-scale type means a different
        // manager type in the cache would throw ClassCastException here, during construction.
        manager = (SenseScaleBluetoothManager) IxsanexCache.getInstance().getManager(false);
    }

    private void initRequiredDataRetrieval(){
        // Anonymous subclass that overrides both result callbacks. Replies to requests from
        // getRequiredData arrive here, not as return values, and then move on to this controller's
        // hook methods.
        mRetrieveRequiredDataManager = new RetrieveRequiredDataManager("https://live.scale-service.example/api") {
            @Override
            public void retrieveRequiredDataSuccess(GeneralResponse response) {
                // The base handler runs first, so whatever it does with the response happens
                // before the data is saved or any hook fires.
                super.retrieveRequiredDataSuccess(response);

                // Hidden before branching, so every status code clears the loading indicator,
                // including the error path.
                hideLoadingIndicator();
                Status status = response.getStatus();
                int code = status.getCode();

                Logger.info(SenseDashboardFragmentController.class,"retrieveRequiredDataSuccess: " + code);
                // The status code alone picks the outcome: success stores data, session expiry and
                // no-more-data go to their hooks, and any other code shows the server message in
                // an error dialog.
                switch (status.getCode()) {
                    case CommonConstants.RESPONSE_CODE_SUCCESS:

                        List<WeightData> weightDataList = response.getWeightList();
                        int dataCount = 0;

                        // Save all data to db.
                        if (weightDataList != null && weightDataList.size() > 0) {
                            dataCount = weightDataList.size();
                            // The whole returned list is written in one call, and its size becomes
                            // the count reported to the hook.
                            weightDAO.insertMultipleWeightData(weightDataList, true);
                        }

                        // The success hook runs even when the list is null or empty, with a count
                        // of 0, so a subclass can tell "nothing new" from a failure.
                        getRequireDataSuccess(dataCount);
                        break;

                    case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                        sessionExpired();
                        break;

                    case CommonConstants.RESPONSE_CODE_NO_MORE_DATA:
                        noMoreData(status.getMessage());
                        break;

                    default:
                        // Unknown codes produce an ErrorInfo with an empty first field and the
                        // server message. "Ok" fills the errorMessage parameter and there is no
                        // button listener.
                        showErrorDialog(new ErrorInfo("", status.getMessage()), "Ok", null);
                        break;
                }
            }

            @Override
            public void retrieveRequiredDataFailed(ErrorInfo errorInfo, String errorMessage) {
                super.retrieveRequiredDataFailed(errorInfo, errorMessage);

                hideLoadingIndicator();

                // A transport or parsing failure passes the manager's own ErrorInfo and message
                // straight to the dialog hook, with no listener.
                showErrorDialog(errorInfo, errorMessage, null);
            }
        };
    }

    /**
     * Requests the weight history of the last 30 days up to today.
     */
    public void retrieveWeightHistroy(final Context context){

        String currentDate = null;
        String startDate = null;

        // The ENGLISH locale keeps the digits in yyyy-MM-dd Latin, whatever the device locale, so
        // the server and the date helper get a predictable string.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.ENGLISH);

        Calendar calendar1 = Calendar.getInstance();
        currentDate = dateFormat.format(calendar1.getTime());

        // An offset of -30 from today's formatted date gives the start of the range; both ends
        // stay in yyyy-MM-dd form.
        startDate = GeneralUtil.getDateRangeFromSpecificDate("yyyy-MM-dd", currentDate, -30);


        // A fresh range query, so isNextRecord is false; paged follow-ups would pass true through
        // getRequiredData.
        getRequiredData(context, startDate, currentDate,false);
    }

    // getting weight history
    public void getRequiredData(Context context, String startDate, String endDate,boolean isNextRecord){
        // Each request carries a list with a single physical-history entry covering startDate to
        // endDate; both strings go through unchanged, so callers must supply the format the server
        // expects.
        ArrayList<RequiredData> requiredData = new ArrayList<>();
        RequiredData physicalHistory = new RequiredData();
        physicalHistory.setDataType(RequiredDataType.PhysicalHistoryData);
        physicalHistory.setStartDate(startDate);
        physicalHistory.setEndDate(endDate);
        physicalHistory.setNextRecord(isNextRecord);

        requiredData.add(physicalHistory);

        // With no connection no request is sent and only onNetworkFailed fires. When online, the
        // result arrives later through the manager's callbacks, not from this method.
        if (GeneralUtil.getInstance().isOnline(context)) {

            mRetrieveRequiredDataManager.retrieveRequiredDatas(requiredData);
        }else{
            onNetworkFailed();
        }
    }

    /**
     * These hooks are empty here, so the outcomes they report do nothing unless a subclass
     * overrides them.
     */
    public void getRequireDataSuccess(int dataCount){}

    public void onNetworkFailed(){}

    public void sessionExpired(){}

    public void noMoreData(String statusMessage){}

    public void showErrorDialog(ErrorInfo errorInfo,String errorMessage, DialogSingleButtonListener listener){}
    public void showLoadingIndicator(){}

    /**
     * Loads every stored history record for the cached user and reports whether there is at least
     * one. The size is logged first, which helps when the dashboard decides between an empty state
     * and the history view.
     */
    public boolean checkWeightData () {
        List<WeightData> list = weightDAO.getAllWeightHistoryData(IxsanexCache.getInstance().getIxsanexUser().getUserID());
        int dataSize = list.size();
        Logger.info(SenseDashboardFragmentController.class, "checkWeightData: data size: " + dataSize);
        return list.size() != 0;
    }

    public WeightData getPrevWeightHistoryItem() {
        return prevWeightHistoryItem;
    }

    public WeightData getWeightHistoryItem() {
        return weightHistoryItem;
    }

    /**
     * The DAO is asked with iteration + 1, so getWeightItem(i) runs the same lookup as
     * refreshDashboard's current-record query with weightListCount equal to i + 1, without
     * touching the cached fields.
     */
    public WeightData getWeightItem(int iteration) { // index
        IxsanexUser ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();

        // +1 for query
        return weightDAO.getWeightHistoryDataByUserIDLimit(iteration + 1, String.valueOf(ixsanexUser.getUserID()));
    }

    /**
     * Thin pass-through to the same aggregated-history date lookup that refreshDashboard uses to
     * find the end of a range to request.
     */
    public String checkEndDate (String date){
        return mAggPhysicalHistoryDAO.getAggPhysicalHistoryDateByDate(date);
    }

    /**
     * Loads the current record with limit weightListCount and the next one with weightListCount +
     * 1, storing both in fields. If the next record exists, it returns the current record's date.
     * If it does not, it looks one day before the current record in the aggregated history and may
     * request a three-day range from the server. It returns null when there is no current record,
     * or when the date fails to parse.
     */
    public String refreshDashboard(Context context, int weightListCount){
        IxsanexUser ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
        // The user ID is passed as a string here, while checkWeightData passes the raw value to a
        // different DAO method.
        weightHistoryItem = weightDAO.getWeightHistoryDataByUserIDLimit(weightListCount, String.valueOf(ixsanexUser.getUserID()));

        String str = String.valueOf(weightHistoryItem);
        Logger.info(SenseDashboardFragmentController.class,"refreshDashboard: weightitem: "+ str +
                ", limitCount: " + weightListCount);
        if (weightHistoryItem != null && weightHistoryItem.getDate() != null && weightHistoryItem.getWeight() != null)
        GeneralUtil.log(SenseDashboardFragmentController.class, LOG_TAG, "weightQueried: " +
                weightHistoryItem.getDate() + ", " + weightHistoryItem.getWeight());

        // get previous weightData
        prevWeightHistoryItem = weightDAO.getWeightHistoryDataByUserIDLimit(weightListCount + 1, String.valueOf(IxsanexCache.getInstance().getIxsanexUser().getUserID()));
        // A second record means enough local history is on hand, so no server request is made and
        // the current date is returned straight away.
        if (prevWeightHistoryItem != null) {
            if (prevWeightHistoryItem.getDate() != null && prevWeightHistoryItem.getWeight() != null)
            GeneralUtil.log(SenseDashboardFragmentController.class,LOG_TAG,"prevweightQueried: " +
                    prevWeightHistoryItem.getDate() + ", " + prevWeightHistoryItem.getWeight());
            if (weightHistoryItem != null) {
                return weightHistoryItem.getDate();
            }
        } else {
            // There is no further local record, so the code tries to extend history backwards from
            // the current record's day.
            if (weightHistoryItem != null) {

                String weightDate = weightHistoryItem.getDate();
                Logger.info(SenseDashboardFragmentController.class, "refreshDashboard: " +
                        weightDate);

                // The stored date is read with a time part (yyyy-MM-dd'T'HH:mm:ss). A string
                // without that time part makes parse throw, which lands in the catch and ends with
                // null.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date weightDateDate  ;
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                try {
                    weightDateDate = df.parse(weightHistoryItem.getDate());
                    Calendar c = Calendar.getInstance();
                    c.setTime(weightDateDate);
                    // Steps back one day and drops the time. For a record on day D, the aggregated
                    // history is asked about day D-1 in yyyy-MM-dd form.
                    c.add(Calendar.DATE, -1);
                    String beforeEndDate = dateFormat.format(c.getTime());

                    Logger.info(SenseDashboardFragmentController.class, "refreshDashboard: before checking endDate: " +
                            beforeEndDate);
                    // A null result means no aggregated entry matches, so no request is made but
                    // the current date is still returned.
                    String endDate = mAggPhysicalHistoryDAO.getAggPhysicalHistoryDateByDate(beforeEndDate);
                    Logger.info(SenseDashboardFragmentController.class, "refreshDashboard: endDate: " +
                            endDate);
                    String startDate;
                    // With a date E returned, the calendar is reset to E, and the request covers
                    // E-2 through E. That is three calendar days, both ends included, sent with
                    // isNextRecord false.
                    if (endDate != null) {
                        c.setTime(dateFormat.parse(endDate));
                        endDate = dateFormat.format(c.getTime());
                        c.add(Calendar.DATE, -2);
                        startDate = dateFormat.format(c.getTime());
                        Logger.info(SenseDashboardFragmentController.class, "refreshDashboard: startDate: " +
                                startDate);
                        getRequiredData(context, startDate, endDate, false);
                    }
                    // Returned whether or not a request was sent; any request runs in the
                    // background and reports through the hooks.
                    return weightHistoryItem.getDate();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when the current record is null, whether or not a second record exists, and
        // after a parse failure.
        return null;
    }

    /**
     * Fills only the current record, leaving prevWeightHistoryItem untouched, so the indicator
     * methods have data without the date checks or network request that refreshDashboard may
     * start.
     */
    public void initWeightHistoryItem(int weightListCount){
        weightHistoryItem = weightDAO.getWeightHistoryDataByUserIDLimit(weightListCount, String.valueOf(IxsanexCache.getInstance().getIxsanexUser().getUserID()));
    }

    /**
     * Calculate the ruler and weight ruler movement
     */
    public Bundle calculateRulerMovement(float weightNum){
        //return margin
        Bundle bundle = new Bundle();
        // Turns the first decimal digit of a weight into two pixel margins, rlMargin and wrMargin,
        // each a dp value times the screen density plus 0.5 and then truncated to an int, which
        // rounds to the nearest pixel.
        int rlMargin = 0,
        wrMargin = 0;

        //get the weight kg and the decimal value
        float density = activity.getResources().getDisplayMetrics().density;
        String[] weightKg;
        String decimal = "";

        //calculate the margin of white ruler
        GeneralUtil.log(SenseDashboardFragmentController.class, LOG_TAG, "Value of weightNum: " + weightNum + ", scale: " + density);

        // The string form of the float supplies the digits after the point. 72.3 splits into "72"
        // and "3", while 72.35 gives "35" and a whole number such as 72.0 gives "0"; both of those
        // fall to the default case.
        weightKg = Float.toString(weightNum).split("\\.");

        //loop through with weightKg to get the decimal value and calculate the margins
        if (weightKg.length > 1) {
            decimal = weightKg[1];

            // Worked case: decimal "3" at density 2 gives rlMargin (int)(15*2+0.5)=30 and wrMargin
            // (int)((43-17)*2+0.5)=52. rlMargin rises by 5 dp per step to 25 at "5", then falls
            // back to 5 at "9".
            switch (decimal) {
                case "1":
                    rlMargin = (int) ((10 / 2) * density + 0.5f);
                    wrMargin = (int) ((43 - 5) * density + 0.5f);
                    break;

                case "2":
                    rlMargin = (int) (10 * density + 0.5f);
                    wrMargin = (int) ((43 - 11) * density + 0.5f);
                    break;

                case "3":
                    rlMargin = (int) (15 * density + 0.5f);
                    wrMargin = (int) ((43 - 17) * density + 0.5f);
                    break;

                case "4":
                    rlMargin = (int) (20 * density + 0.5f);
                    wrMargin = (int) ((43 - 21) * density + 0.5f);
                    break;

                case "5":
                    rlMargin = (int) (25 * density + 0.5f);
                    wrMargin = (int) ((43 - 27) * density + 0.5f);
                    break;

                case "6":
                    rlMargin = (int) (20 * density + 0.5f);
                    wrMargin = (int) ((43 - 33) * density + 0.5f);
                    break;

                case "7":
                    rlMargin = (int) (15 * density + 0.5f);
                    wrMargin = (int) ((43 - 38) * density + 0.5f);
                    break;

                case "8":
                    rlMargin = (int) (10 * density + 0.5f);
                    // For digit 8, wrMargin is the literal -1 and is not scaled by density, unlike
                    // every other case.
                    wrMargin = -1;
                    break;

                case "9":
                    rlMargin = (int) (5 * density + 0.5f);
                    wrMargin = (int) ((43 - 48) * density + 0.5f);
                    break;

                default:
                    // only the ruler margin is reset for unknown decimals
                    bundle.putInt("rlMargin", 0);
                    // Returning early leaves wrMargin out of the bundle, so callers reading it get
                    // the Bundle default instead.
                    return bundle;

            }

            bundle.putInt("rlMargin", rlMargin);
            bundle.putInt("wrMargin", wrMargin);

        }

        // A string with no point, such as "NaN", skips the block, and the bundle comes back with
        // neither key set.
        return bundle;
    }

    /**
     * Chooses a tick type, a direction and a pixel offset for drawing the goal line against the
     * current weight. Worked case: goal 71.0 and weight 70.5 give lineDiff |71-70|=1.0 and
     * ansLineDiff 10, so type 10. The direction is 0 because 71 lies in [70.5, 74.5). marginValue
     * is (int)(9*0.5*10*density), which is 90 at density 2.
     */
    public Bundle calculateWeightGoalMovement(float weightGoal, float weightData, float pixelsPerGram){
        //get screen density
        float density = activity.getResources().getDisplayMetrics().density;

        String[] bodyWeight;
        float lineDiff = 0;
        float ansLineDiff;

        GeneralUtil.log(SenseDashboardFragmentController.class, LOG_TAG, "Value of weightGoal: " + weightGoal + ", weight: " + weightData);

        //get the full weight kg without decimal value
        String[] weightGoalKg = Float.toString(weightGoal).split("\\s+");
        // Float.toString contains no whitespace, so the split yields one piece and endWeight
        // equals weightGoal, decimals included.
        Float endWeight = Float.parseFloat(weightGoalKg[0]);

        //getting the number of line to diff e.g. line diff = 2.1 kg => 21
        int firstWeightInt = (int) weightData;
        // The current weight is truncated to whole kilograms, so lineDiff compares the goal with
        // the integer part: a goal of 70.0 against 72.9 gives 2.0, not 2.9.
        int secondWeightInt = firstWeightInt; //equalize to overcome if bodyWeight.length <= 1

        // Scaled by 10 so the exact-match checks below can test whole tenths, such as 5 for 0.5
        // and 15 for 1.5.
        lineDiff = Math.abs(endWeight - secondWeightInt);
        ansLineDiff = (float) (lineDiff * 10.0);


        bodyWeight = Float.toString(weightData).split("\\.");

        Bundle bundle = new Bundle();

        // Checked in order: more than 1.5 kg apart gives type 0; exactly 0.5 or 1.5 gives type 5;
        // exactly 0 or 1.0 gives type 10; any other gap up to 1.5 gives type 1. The equality tests
        // are exact float comparisons, so a gap such as 0.49999 falls to type 1.
        if (lineDiff > 1.5f) {

            bundle.putInt("type", 0);

        } else if (ansLineDiff == 5 || ansLineDiff == 15) {

            bundle.putInt("type", 5);

        } else if (ansLineDiff == 10 || ansLineDiff == 0) {

            bundle.putInt("type", 10);

        } else { //lineDiff <= 1.5 and not 0, 5, 10, 15
            bundle.putInt("type", 1);
        }

        //put margin when the current weight is between 2 line
        // 0: down, 1: up
        if (endWeight < weightData + 4 && endWeight >= weightData) {
            // The goal is at or up to 4 kg above the weight here, so the margin is 0. The next
            // branch gives 1 for a goal up to 4 kg below. A gap of 4 kg or more in either
            // direction leaves "margin" unset.
            bundle.putInt("margin", 0);

        } else if (endWeight > weightData - 4 && endWeight < weightData) {
            bundle.putInt("margin", 1);

        }

        //add line when the weight is in the middle between two line
        if (bodyWeight.length > 1) {

            // This branch covers a weight with a decimal part, which Float.toString normally gives
            // even for whole numbers (for example "70.0"). The offset uses the exact difference
            // between weight and goal, at 9 dp per tenth of a kilogram.
            bundle.putInt("marginValue", (int) ((9 * (Math.abs(weightData - endWeight) * 10)) * density));

        } else {

            // Used only when the weight string has no point. It uses the whole-kilogram
            // ansLineDiff and adds 0.5 before truncating, unlike the branch above.
            bundle.putInt("marginValue", (int) (ansLineDiff * 9 * density + 0.5f));
        }

        return bundle;
    }

    /**
     * Calculate the ideal values and prepare the width or weight for fat data
     */
    public Bundle getFatIndicatorValues(int totalWidth){
        //set 1.75dp in pixel
        float dp = GeneralUtil.convertDpToPixel(1.75f, MainApplication.getInstance());
        // Builds two lists for the fat bar: three ideal thresholds in "indicatorValues", and five
        // widths in "indicatorWidth" (three band widths, a remainder band, then the marker
        // offset).
        Bundle valueIndicators = new Bundle();
        ArrayList<Integer> idealValues = new ArrayList<>();
        ArrayList<Integer> widthValues = new ArrayList<>();

        float density =  activity.getResources().getDisplayMetrics().density;

        //get the age
        int age = GeneralUtil.getInstance().getAge();
        int bodyFat = 0;
        // Rounded to a whole percent; with no loaded record it stays 0 and is then clamped to the
        // low end of the scale.
        if (weightHistoryItem != null) {
            bodyFat = Math.round(weightHistoryItem.getBodyFat());
        }
        // The female scale runs from 13 to 45 percent, which is 32 units. Clamping keeps the
        // marker offset between 0 and the full width, apart from the dp adjustment.
        if (IxsanexCache.getInstance().getIxsanexUser().getGender().equalsIgnoreCase("F")) {
            //lowest 13 maximum 45
            if (bodyFat < 13) {
                // overcome out of screen
                bodyFat = 13;
            } else if (bodyFat > 45) {
                bodyFat = 45;
            }

            // Integer division gives pixels per unit. For totalWidth 640 that is 20; for 650 it is
            // still 20, and the 10 pixels left over go into the fourth, remainder band.
            int ideal = totalWidth / 32;

            // The age bands are 19 and under, 20–39, 40–59, and anything older. Within one gender,
            // the band widths and the ideal values change together, so edit them as a set.
            if (age <= 19) {
                idealValues.add(16);
                idealValues.add(30);
                idealValues.add(34);

                widthValues.add(Integer.valueOf(ideal * 3)); //3
                widthValues.add(Integer.valueOf(ideal * 14)); //14
                widthValues.add(Integer.valueOf(ideal * 4)); //4
                //rounding errors
                widthValues.add(Integer.valueOf(totalWidth-(ideal * 3)-(ideal * 14)-(ideal * 4))); //11
                //fat
                widthValues.add(Integer.valueOf((int) (ideal * (bodyFat - 13) - dp)));

            } else if (age >= 20 && age <= 39) {
                idealValues.add(21);
                idealValues.add(33);
                idealValues.add(39);

                widthValues.add(Integer.valueOf(ideal * 8)); //8
                widthValues.add(Integer.valueOf(ideal * 12)); //12
                widthValues.add(Integer.valueOf(ideal * 6)); //6
                //rounding errors
                widthValues.add(Integer.valueOf(totalWidth-(ideal * 8)-(ideal * 12)-(ideal * 6))); //6
                //fat
                widthValues.add(Integer.valueOf((int) (ideal * (bodyFat - 13) - dp)));

            } else if (age >= 40 && age <= 59) {
                idealValues.add(23);
                idealValues.add(35);
                idealValues.add(40);

                widthValues.add(Integer.valueOf(ideal * 10)); //10
                widthValues.add(Integer.valueOf(ideal * 12)); //12
                widthValues.add(Integer.valueOf(ideal * 5)); //5
                //rounding errors
                widthValues.add(Integer.valueOf(totalWidth-(ideal * 10)-(ideal * 12)-(ideal * 5))); //5
                //fat
                widthValues.add(Integer.valueOf((int) (ideal * (bodyFat - 13) - dp)));

            } else {
                idealValues.add(24);
                idealValues.add(36);
                idealValues.add(42);

                widthValues.add(Integer.valueOf(ideal * 11)); //11
                widthValues.add(Integer.valueOf(ideal * 12)); //12
                widthValues.add(Integer.valueOf(ideal * 6)); //6
                //rounding errors
                widthValues.add(Integer.valueOf(totalWidth-(ideal * 11)-(ideal * 12)-(ideal * 6))); //3
                //fat
                widthValues.add(Integer.valueOf((int) (ideal * (bodyFat - 13) - dp)));
            }
        } else {
            //lowest 5 maximum 33
            //fat
            if (bodyFat < 5) {
                // overcome out of screen
                bodyFat = 5;
            } else if (bodyFat > 33) {
                bodyFat = 33;
            }

            // The male scale runs from 5 to 33 percent, which is 28 units, so each percent is
            // totalWidth/28 pixels. The marker sits at (bodyFat-5) units minus the 1.75dp offset.
            int ideal = totalWidth / 28;

            // Worked case: totalWidth 560 and age 25 give ideal 20, bands 60, 220 and 120,
            // remainder 560-400=160. With bodyFat 15 the marker is 20*10 pixels minus the dp
            // offset, then truncated.
            if (age <= 19) {
                idealValues.add(11);
                idealValues.add(21);
                idealValues.add(27);

                widthValues.add(Integer.valueOf(ideal * 6)); //6
                widthValues.add(Integer.valueOf(ideal * 10)); //10
                widthValues.add(Integer.valueOf(ideal * 6)); //6
                //rounding errors
                widthValues.add(Integer.valueOf(totalWidth-(ideal * 6)-(ideal * 10)-(ideal * 6) )); //6
                //fat
                widthValues.add((Integer.valueOf((int) (ideal * (bodyFat - 5) - dp))));

            } else if (age >= 20 && age <= 39) {
                idealValues.add(8);
                idealValues.add(19);
                idealValues.add(25);

                widthValues.add(Integer.valueOf(ideal * 3)); //3
                widthValues.add(Integer.valueOf(ideal * 11)); //11
                widthValues.add(Integer.valueOf(ideal * 6)); //6
                //rounding errors
                widthValues.add(Integer.valueOf(totalWidth-(ideal * 3)-(ideal * 11)-(ideal * 6) )); //8
                //fat
                widthValues.add(Integer.valueOf((int) (ideal * (bodyFat - 5) - dp)));

            } else if (age >= 40 && age <= 59) {
                idealValues.add(11);
                idealValues.add(22);
                idealValues.add(28);

                widthValues.add(Integer.valueOf(ideal * 6)); //6
                widthValues.add(Integer.valueOf(ideal * 11)); //11
                widthValues.add(Integer.valueOf(ideal * 6)); //6
                //rounding errors
                widthValues.add(Integer.valueOf(totalWidth-(ideal * 6)-(ideal * 11)-(ideal * 6) )); //5
                //fat
                widthValues.add(Integer.valueOf((int) (ideal * (bodyFat - 5) - dp)));

            } else {
                idealValues.add(13);
                idealValues.add(25);
                idealValues.add(30);

                widthValues.add(Integer.valueOf(ideal * 8)); //8
                widthValues.add(Integer.valueOf(ideal * 12)); //12
                widthValues.add(Integer.valueOf(ideal * 5)); //5
                //rounding errors
                widthValues.add(Integer.valueOf(totalWidth-(ideal * 8)-(ideal * 12)-(ideal * 5) )); //3
                //fat
                widthValues.add(Integer.valueOf((int) (ideal * (bodyFat - 5) - dp)));
            }
        }

        valueIndicators.putIntegerArrayList("indicatorValues", idealValues);
        valueIndicators.putIntegerArrayList("indicatorWidth", widthValues);

        return valueIndicators;
    }


    /**
     * Calculate the ideal values and prepare the width or weight for muscle data
     */
    public Bundle getMuscleIndicatorValues(int totalWidth){
        //set 1.75dp in pixel
        float dp = GeneralUtil.convertDpToPixel(1.75f, MainApplication.getInstance());
        // Same layout as the fat bar, except the thresholds are floats and go into
        // "indicatorValues" as a float array. For ages 19 and under, only the marker width is
        // added, so the threshold array is empty and the width list has one entry.
        Bundle valueIndicators = new Bundle();
        float[] idealValuesMuscle;
        ArrayList<Float> idealValues = new ArrayList<>();
        ArrayList<Integer> widthValuesList = new ArrayList<>();

        float density =  activity.getResources().getDisplayMetrics().density;

        //get the age
        int age = GeneralUtil.getInstance().getAge();
        int muscleMass = 0;
        // Rounded to whole kilograms; with no loaded record it stays 0 and then clamps to the
        // minimum of its gender's scale.
        if (weightHistoryItem != null) {
            muscleMass = Math.round(weightHistoryItem.getMuscleMass());
        }
        if (IxsanexCache.getInstance().getIxsanexUser().getGender().equalsIgnoreCase("F")) {
            //muscle
            if (muscleMass < 21) {
                // overcome out of screen
                muscleMass = 21;
            } else if (muscleMass > 38) {
                muscleMass = 38;
            }

            // Both gender scales span 17 units (21–38 for women, 30–47 for men), so each kilogram
            // gets totalWidth/17 pixels. For totalWidth 340 that is 20, and a woman with 25 kg
            // sits at 80 pixels minus the dp offset.
            int idealMuscle = totalWidth / 17;

            // Every branch under the outer age > 19 test already satisfies it, so ages 20–39,
            // 40–59 and 60 and over get thresholds and bands, and younger users get only the
            // marker.
            if (age > 19) {
                if (age >= 20 && age <= 39) {
                    idealValues.add(24.3f);
                    idealValues.add(30.3f);
                    idealValues.add(35.3f);

                    widthValuesList.add(Integer.valueOf(idealMuscle * 3)); //3.0
                    widthValuesList.add(Integer.valueOf(idealMuscle * 6)); //6.0
                    widthValuesList.add(Integer.valueOf(idealMuscle * 5)); //5.0
                    //rounding errors
                    widthValuesList.add(Integer.valueOf(totalWidth-(idealMuscle * 3)-(idealMuscle * 6)-(idealMuscle * 5) )); //3
                    //muscle
                    widthValuesList.add(Integer.valueOf((int) (idealMuscle * (muscleMass - 21) - dp)));

                } else if (age >= 40 && age <= 59) {
                    idealValues.add(24.1f);
                    idealValues.add(30.1f);
                    idealValues.add(35.1f);

                    widthValuesList.add(Integer.valueOf(idealMuscle * 3)); //3.0
                    widthValuesList.add(Integer.valueOf(idealMuscle * 6)); //6.0
                    widthValuesList.add(Integer.valueOf(idealMuscle * 5)); //5.0
                    //rounding errors
                    widthValuesList.add(Integer.valueOf(totalWidth-(idealMuscle * 3)-(idealMuscle * 6)-(idealMuscle * 5) )); //3
                    //muscle
                    widthValuesList.add(Integer.valueOf((int) (idealMuscle * (muscleMass - 21) - dp)));

                } else {
                    idealValues.add(23.9f);
                    idealValues.add(29.9f);
                    idealValues.add(34.9f);

                    widthValuesList.add(Integer.valueOf(idealMuscle * 2)); //2.0
                    widthValuesList.add(Integer.valueOf(idealMuscle * 6)); //6.0
                    widthValuesList.add(Integer.valueOf(idealMuscle * 5)); //5.0
                    //rounding errors
                    widthValuesList.add(Integer.valueOf(totalWidth-(idealMuscle * 2)-(idealMuscle * 6)-(idealMuscle * 5) )); //4
                    //muscle
                    widthValuesList.add(Integer.valueOf((int) (idealMuscle * (muscleMass - 21) - dp)));
                }
            } else {
                //muscle
                widthValuesList.add(Integer.valueOf((int) (idealMuscle * (muscleMass - 21) - dp)));
            }
        } else {
            //muscle
            if (muscleMass < 30) {
                muscleMass = 30;
            } else if (muscleMass > 47) {
                muscleMass = 47;
            }

            // Worked case for men: totalWidth 340 gives 20 pixels per kg; muscle 35 kg gives a
            // margin of 20*5 minus the dp offset.
            int idealMuscle = totalWidth / 17;

            if (age > 19) {
                if (age >= 20 && age <= 39) {
                    //Male 20-39
                    idealValues.add(33.3f);
                    idealValues.add(39.3f);
                    idealValues.add(44f);

                    widthValuesList.add(Integer.valueOf(idealMuscle * 3)); //3.0
                    widthValuesList.add(Integer.valueOf(idealMuscle * 6)); //6.0
                    widthValuesList.add(Integer.valueOf(idealMuscle * 5)); //5.0
                    //rounding errors
                    widthValuesList.add(Integer.valueOf(totalWidth-(idealMuscle * 3)-(idealMuscle * 6)-(idealMuscle * 5) )); //3
                    //muscle
                    float margin = (idealMuscle * (muscleMass - 30)) - dp;
                    // In the male branches a margin of exactly 0 becomes 10 pixels; the female
                    // branches have no such substitution.
                    widthValuesList.add(Integer.valueOf((int) (margin == 0 ? 10 : margin)));

                } else if (age >= 40 && age <= 59) {
                    //male 40-59
                    idealValues.add(33.1f);
                    idealValues.add(39.1f);
                    idealValues.add(43.8f);

                    widthValuesList.add(Integer.valueOf(idealMuscle * 3)); //3.0
                    widthValuesList.add(Integer.valueOf(idealMuscle * 6)); //6.0
                    widthValuesList.add(Integer.valueOf(idealMuscle * 4)); //4.0
                    //rounding errors
                    widthValuesList.add(Integer.valueOf(totalWidth-(idealMuscle * 3)-(idealMuscle * 6)-(idealMuscle * 4) )); //4
                    //muscle
                    float margin = (idealMuscle * (muscleMass - 30)) - dp;
                    widthValuesList.add(Integer.valueOf((int) (margin == 0 ? 10 : margin)));

                } else { //60 up
                    idealValues.add(32.9f);
                    idealValues.add(38.9f);
                    idealValues.add(43.6f);

                    widthValuesList.add(Integer.valueOf(idealMuscle * 2)); //2.0
                    widthValuesList.add(Integer.valueOf(idealMuscle * 6)); //6.0
                    widthValuesList.add(Integer.valueOf(idealMuscle * 5)); //5.0
                    //rounding errors
                    widthValuesList.add(Integer.valueOf(totalWidth-(idealMuscle * 2)-(idealMuscle * 6)-(idealMuscle * 5) )); //4
                    //muscle
                    float margin = (idealMuscle * (muscleMass - 30)) - dp;
                    widthValuesList.add(Integer.valueOf((int) (margin == 0 ? 10 : margin)));
                }
            } else {
                //muscle
                float margin = (idealMuscle * (muscleMass - 30)) - dp;
                widthValuesList.add(Integer.valueOf((int) (margin == 0 ? 10 : margin)));
            }
        }


        // Bundle has no putFloatArrayList, so the boxed list is copied into a primitive array for
        // putFloatArray.
        idealValuesMuscle = new float[idealValues.size()];

        for (int i = 0; i < idealValues.size(); i++) {
            idealValuesMuscle[i] = idealValues.get(i);
        }


        // Callers must read "indicatorValues" with getFloatArray here, unlike the fat and water
        // methods, which store an integer list under the same key.
        valueIndicators.putFloatArray("indicatorValues", idealValuesMuscle);
        valueIndicators.putIntegerArrayList("indicatorWidth", widthValuesList);
        return valueIndicators;
    }

    /**
     * Calculate the ideal values and prepare the width or weight for bone data
     *
     * @param weight body weight used to pick the ideal bone mass
     * @param weightIndicatorWidth width of the indicator
     * @param measuredValue measured bone mass
     */
    public Bundle getBoneIndicatorValues(float weight, float weightIndicatorWidth, float measuredValue){
        //set 1.75dp in pixel
        float dp = GeneralUtil.convertDpToPixel(1.75f, MainApplication.getInstance());
        // Puts a mid-scale ideal bone value in "midValue" and the marker position in "margin"; the
        // scale's upper end is the ideal value plus 2.5.
        Bundle valueIndicators = new Bundle();
        float value = 0;
        // The weight bands use a lower bound included and an upper bound excluded. A woman at
        // exactly 50 kg gets 2.4; a man at exactly 95 kg gets 3.69.
        if (IxsanexCache.getInstance().getIxsanexUser().getGender().equalsIgnoreCase("F")) {
            if(weight < 50) {
                value = 1.95f;
            }else if (weight >= 50 && weight < 75) {
                value = 2.4f;
            }else {
                value = 2.95f;
            }
        }else {
            if(weight < 65) {
                value = 2.66f;
            }else if (weight >= 65 && weight < 95) {
                value = 3.29f;
            }else {
                value = 3.69f;
            }
        }

        //add into value indicators
        valueIndicators.putFloat("midValue", value);

        float maxValue = value + 2.5f;
        // Pixels per unit are measured from zero up to maxValue, not from minValue, so the low end
        // of the range maps to a point above the bar's left edge.
        float pixelsPerUnit = weightIndicatorWidth / maxValue;
        float minValue = value - 2.5f;
        // keep the measured value within the indicator range
        float clampedValue;
        if (measuredValue < minValue) {
            clampedValue = minValue;
        } else if (measuredValue > maxValue) {
            clampedValue = maxValue;
        } else {
            clampedValue = measuredValue;
        }
        // Worked case: a woman at 60 kg gets ideal 2.4, a range from -0.1 to 4.9 and, for width
        // 490, 100 pixels per unit. A measured 3.0 gives 300 minus dp, and a measured 6 is clamped
        // to 4.9, giving 490 minus dp.
        valueIndicators.putFloat("margin", pixelsPerUnit * clampedValue - dp);
        return valueIndicators;
    }

    /**
     * Calculate the ideal values and prepare the width or weight for water data
     */
    public Bundle getWaterIndicatorValues(float weightIndicatorWidth){
        // Returns only two ideal water percentages under "indicatorValues", chosen by body fat and
        // gender; no widths or marker are computed.
        Bundle valueIndicators = new Bundle();
        ArrayList<Integer> idealValues = new ArrayList<>();

        // Unrounded here, unlike the fat bar, so 20.4 for a woman falls into the 20–29 band rather
        // than the first.
        float bodyFat = 0;

        if (weightHistoryItem != null) {
            bodyFat = weightHistoryItem.getBodyFat();
        }
        // Each band's upper edge is inclusive. A woman with 29 percent fat gets 52 and 58; a man
        // with 22 gets 55 and 57. A value above the last bound, or NaN, takes the final branch,
        // and with no loaded record body fat stays 0, which selects the first band.
        if (IxsanexCache.getInstance().getIxsanexUser().getGender().equalsIgnoreCase("F")) {
            if (bodyFat <= 20) {
                idealValues.add(58);
                idealValues.add(70);
            } else if (bodyFat > 20 && bodyFat <= 29) {
                idealValues.add(52);
                idealValues.add(58);
            } else if (bodyFat > 29 && bodyFat <= 32) {
                idealValues.add(49);
                idealValues.add(52);
            } else {
                idealValues.add(37);
                idealValues.add(49);
            }
        } else {
            if (bodyFat <= 14) {
                idealValues.add(63);
                idealValues.add(70);
            } else if (bodyFat > 14 && bodyFat <= 21) {
                idealValues.add(57);
                idealValues.add(63);
            } else if (bodyFat > 21 && bodyFat <= 24) {
                idealValues.add(55);
                idealValues.add(57);
            } else {
                idealValues.add(37);
                idealValues.add(55);
            }
        }

        valueIndicators.putIntegerArrayList("indicatorValues", idealValues);
        return valueIndicators;
    }

}
