/*
 * Handles a weight entry from the profile screen: processSaveData builds a new weight record, for
 * the main user also rewrites that day's aggregate weight locally, then sends everything to the
 * server. onUpdatePhysicalData handles the reply: on success it stores the server's records and
 * updates the cached user, and on failure it calls doRevertData and shows a dialog. All three
 * methods share the last saved record, the user and the day aggregate through fields.
 * processSaveData must run before the reply arrives, because the reply handler reads those fields
 * to decide which user was saved.
 */
package com.ixsanex.ixsanex.view.account.profile.controller;

import ixsanex.app.base.dao.AggPhysicalHistoryDAO;
import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.enummodel.TimeUnit;
import ixsanex.app.base.model.scale.AggPhysicalHistory;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;
import ixsanex.app.base.server.GeneralResponse;

import android.content.DialogInterface;
import android.text.format.DateUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProfileWeighController extends ProfileMainController {
    private WeightDAO weightDAO = new WeightDAO();
    private AggPhysicalHistoryDAO aggPhysicalHistoryDAO = new AggPhysicalHistoryDAO();
    /**
     * Last record built by processSaveData; it is stored as a fallback when a successful reply
     * carries no weight list.
     */
    private WeightData weightData;
    private IxsanexUser ixsanexUser;
    /**
     * Non-null only when the last save was for a manual user; processSaveData sets it to null for
     * the main user, and the reply handler branches on it.
     */
    private ManualUser manualUser;
    /**
     * Kept so doRevertData can restore the earlier weight of the day record this save wrote
     * locally.
     */
    private AggPhysicalHistory aggPhysicalHistory;
    /**
     * Day aggregate weight as it was before the last main-user save, or 0f when that day had no
     * record.
     */
    private float previousAggWeight = 0f;

    private FragmentActivity mActivity;

    public ProfileWeighController(FragmentActivity fragmentActivity, Fragment fragment) {
        super(fragmentActivity, fragment);
        this.mActivity = fragmentActivity;
    }

    @Override
    public void onUpdatePhysicalData(GeneralResponse generalResponse) {

        if (generalResponse != null && generalResponse.getStatus() != null) {

            // Success stores the server's data, session expiry reverts and logs out once the
            // dialog is confirmed, and any other code reverts and shows a plain failure dialog. A
            // null response or status is ignored, so nothing is reverted.
            switch (generalResponse.getStatus().getCode()) {
                case CommonConstants.RESPONSE_CODE_SUCCESS:


                    List<WeightData> weightDataList = generalResponse.getWeightList();
                    if (weightDataList != null && weightDataList.size() > 0) {

                        weightDAO.insertMultipleWeightDataWithConflict(weightDataList);
                    } else {
                        // An empty or missing list from the server still stores the record built
                        // in processSaveData, so the entry is not lost locally.
                        weightDataList = Arrays.asList(weightData);
                        weightDAO.insertMultipleWeightDataWithConflict(weightDataList);
                    }

                    // update the device aggregation physical history data to match the response data from server
                    List<AggPhysicalHistory> aggPhysicalHistories = generalResponse.getAggPhysicalHistories();

                    if (aggPhysicalHistories != null && aggPhysicalHistories.size() > 0) {

                        aggPhysicalHistoryDAO.processConflictingAggPhysicalData(aggPhysicalHistories, 1);
                    }
                    // Main-user save: the cached user takes the weight the server returns and is
                    // saved again so other readers see the new value.
                    if (manualUser == null) {
                        if (generalResponse.getAppUser() != null) {
                            ixsanexUser.setWeight(generalResponse.getAppUser().getWeight());
                            IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                            IxsanexCache.getInstance().saveSenseUserToScale(ixsanexUser);
                        }
                    }


                    // Manual-user save: only the manual user's weight is refreshed, taken from the
                    // response's sense user rather than its app user.
                    if (manualUser != null) {

                        if (generalResponse.getSenseUser() != null) {
                            manualUser.setWeight(generalResponse.getSenseUser().getWeight());
                            IxsanexCache.getInstance().saveSenseUserToScale(manualUser);
                        }
                    }

                    onUpdateProfileSuccess();
                    break;
                case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:

                    // The local day aggregate was already overwritten before the request, so it is
                    // restored before the user is logged out.
                    ProfileWeighController.this.doRevertData();
                    ErrorInfo sessionExpired = new ErrorInfo(
                            ProfileWeighController.this.getFragment().getString(R.string.dialog_session_expired_title),
                            ProfileWeighController.this.getFragment().getString(R.string.dialog_session_expired_content));
                    showErrorDialog(sessionExpired,
                            ProfileWeighController.this.getFragment().getString(R.string.ok), new DialogSingleButtonListener() {
                                @Override
                                public void onButtonClicked(DialogInterface dialog) {
                                    GeneralUtil.getInstance().doLogOut(ProfileWeighController.this.getFragment().getActivity());
                                }
                            });

                    break;
                default:
                    ProfileWeighController.this.doRevertData();
                    ErrorInfo errorData = new ErrorInfo(
                            ProfileWeighController.this.getFragment().getString(R.string.dialog_server_request_failed_title),
                            ProfileWeighController.this.getFragment().getString(R.string.dialog_server_request_failed_content));
                    showErrorDialog(errorData,
                            ProfileWeighController.this.getFragment().getString(R.string.ok), null);
                    break;
            }
        }
    }


    /**
     * Restores the day aggregate only after a main-user save, since the manual branch sets
     * aggPhysicalHistory to null. Example: the day held 70.5, the save wrote 72, so revert writes
     * 70.5 back. If the day had no record, previousAggWeight is 0f and the record written during
     * the save is rewritten with weight 0.
     */
    @Override
    public void doRevertData() {
        super.doRevertData();
        if (aggPhysicalHistory != null) {
            aggPhysicalHistory.setWeight(previousAggWeight);
            List<AggPhysicalHistory> aggPhysicalHistories = Arrays.asList(this.aggPhysicalHistory);
            aggPhysicalHistoryDAO.processAggPhysicalHistory(aggPhysicalHistories);
        }
    }

    public ManualUser getManualUser() {
        return manualUser;
    }

    /**
     * Builds and sends a weight entry for the main user when manualUser is null, otherwise for
     * that manual user. The timestamp is the current moment when the calendar's time is today;
     * otherwise it is truncated to midnight of that day.
     */
    public void processSaveData(IxsanexUser user, ManualUser manualUser, float weight, String weightUnit) {
        List<WeightData> weightDataList = new ArrayList<>();
        List<AggPhysicalHistory> aggPhysicalHistories = new ArrayList<>();
        String strDate;
        Calendar calendar = Calendar.getInstance();
        if (DateUtils.isToday(calendar.getTimeInMillis())) {
            calendar.setTimeInMillis(new Date().getTime());
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
        }

        strDate = GeneralUtil.getDateFromMillis(calendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ssZ");
        if (manualUser == null) {
            this.weightData = new WeightData();
            this.weightData.setDate(strDate);
            this.weightData.setUserID(user.getUserID());
            this.weightData.setWeight(weight);
            // The record always labels its value as kg, whatever weightUnit says; weightUnit only
            // becomes the display unit.
            this.weightData.setWeightUnit("kg");
            this.weightData.setDisplayUnit(weightUnit);
            this.weightData.setProductCode("");

            // The new local ID is one past the user's highest stored ID, so a highest ID of 41
            // gives "42".
            int maxID = weightDAO.getMaxWeightDataByUserID(Integer.toString(user.getUserID()));
            this.weightData.setLocalID(Integer.toString(maxID + 1));


            // The same instant is reformatted as a day key so it can be matched against the
            // day-level aggregate.
            strDate = GeneralUtil.getDateFromMillis(calendar.getTimeInMillis(), "yyyy-MM-dd");
            aggPhysicalHistory = aggPhysicalHistoryDAO.getAggPhysicalHistoryDataByDate(TimeUnit.Day, strDate);
            // Captured before the weight is overwritten below so that doRevertData can put it
            // back.
            previousAggWeight = aggPhysicalHistory == null ? 0f : aggPhysicalHistory.getWeight();

            if (aggPhysicalHistory == null) {
                aggPhysicalHistory = new AggPhysicalHistory();
                aggPhysicalHistory.setDate(strDate);
                aggPhysicalHistory.setTimeUnit(TimeUnit.Day);

            }

            aggPhysicalHistory.setWeight(weight);
            aggPhysicalHistory.setWeightUnit("kg");
            // The display unit comes from the user's setting, not from the weightUnit argument
            // used for the weight record.
            aggPhysicalHistory.setDisplayUnit(user.getWeightUnit());
            aggPhysicalHistory.setTimeZone(user.getTimeZone());

            aggPhysicalHistories.add(aggPhysicalHistory);
            // The day record is written locally before the server answers. The list sent holds
            // this record plus whatever the DAO call returns from that write.
            aggPhysicalHistories.addAll(aggPhysicalHistoryDAO.processAggPhysicalHistory(Arrays.asList(this.aggPhysicalHistory)));

            weightDataList = weightDAO.getSyncWeightHistoryData(user.getUserID());
            // The DAO's pending history and the new record are sent in one request. setSynched
            // below acts on the same object, so the list reflects it.
            weightDataList.add(weightData);

            this.weightData.setSynched(0);

            user.setWeight(weight);
            ixsanexUser = user;
            // Clearing this tells the reply handler to update the main cached user.
            this.manualUser = null;

        } else {

            this.weightData = new WeightData();
            this.weightData.setDate(strDate);
            this.weightData.setAccountID(manualUser.getAccountID());
            this.weightData.setWeight(weight);
            this.weightData.setWeightUnit("kg");
            this.weightData.setDisplayUnit(weightUnit);
            this.weightData.setProductCode("");

            int maxID = weightDAO.getMaxWeightDataByAccountID(manualUser.getAccountID());
            this.weightData.setLocalID(Integer.toString(maxID + 1));


            // Manual users get no day aggregate, so the aggregate list stays empty and nothing
            // needs reverting there.
            weightDataList = weightDAO.getSyncManualWeightHistoryData(manualUser.getAccountID());
            weightDataList.add(weightData);

            this.weightData.setSynched(0);

            manualUser.setWeight(weight);
            this.manualUser = manualUser;
            // Clearing this makes doRevertData skip the aggregate restore after a manual-user
            // save.
            this.aggPhysicalHistory = null;
        }
        // onUpdatePhysicalData reads the fields set above when it handles this request's reply.
        getUserDataManager().doUpdatePhysicalData(IxsanexCache.getInstance().getSessionToken(), weightDataList, aggPhysicalHistories);
    }
}
