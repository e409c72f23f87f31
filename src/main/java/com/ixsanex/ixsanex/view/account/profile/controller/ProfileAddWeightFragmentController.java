/*
 * Records a manually entered weight and handles the server's answer. processSaveData converts the
 * value to kg, builds a WeightData entry and, for the main user only, updates the day's
 * AggPhysicalHistory. It then sends the unsynced history through the inherited user data manager.
 * onUpdatePhysicalData stores what the server returns and refreshes the cached user, or calls
 * doRevertData and shows a dialog on failure. The fields set in processSaveData (weightData,
 * aggPhysicalHistory, previousAggWeight and the two users) are what the response handler and the
 * rollback read, so a save must come before its response is handled.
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

public class ProfileAddWeightFragmentController extends ProfileMainController {
    /**
     * Set only when the saved entry is dated today. The success handler then copies the server's
     * weight into it and the cache.
     */
    private IxsanexUser ixsanexUser;
    /**
     * Kept only for a today-dated manual entry. When set, the success handler updates this user
     * rather than the main one.
     */
    private ManualUser manualUser;
    private WeightDAO weightDAO = new WeightDAO();
    /**
     * The entry built by the last save. It is inserted locally on success when the server's reply
     * carries no weight list.
     */
    private WeightData weightData;
    /**
     * The day aggregate touched by the last main-user save, with its weight before the edit.
     * previousAggWeight is 0 when no row existed, so rolling back a fresh row sets its weight to
     * 0.
     */
    private AggPhysicalHistory aggPhysicalHistory;
    private float previousAggWeight = 0f;
    private AggPhysicalHistoryDAO aggPhysicalHistoryDAO = new AggPhysicalHistoryDAO();

    public ProfileAddWeightFragmentController(FragmentActivity activity, Fragment fragment) {
        super(activity, fragment);
    }

    @Override
    public void onUpdatePhysicalData(GeneralResponse generalResponse) {
        // A missing response or status returns without reverting or showing any dialog.
        if (generalResponse == null || generalResponse.getStatus() == null) {
            return;
        }

        // 0: success, 12: session expired
        int code = generalResponse.getStatus().getCode();
        if (code == CommonConstants.RESPONSE_CODE_SUCCESS) {
            List<WeightData> weightDataList = generalResponse.getWeightList();
            // An empty or absent server list falls back to inserting the single pending entry.
            // Otherwise the server's list is inserted in its place.
            if (weightDataList == null || weightDataList.size() <= 0) {
                List<WeightData> insertData = new ArrayList<>();
                insertData.add(weightData);
                weightDAO.insertMultipleWeightDataWithConflict(insertData);
            } else {
                weightDAO.insertMultipleWeightDataWithConflict(weightDataList);
            }

            List<AggPhysicalHistory> aggPhysicalHistoryData = generalResponse.getAggPhysicalHistories();
            if (aggPhysicalHistoryData != null && aggPhysicalHistoryData.size() > 0) {
                aggPhysicalHistoryDAO.processConflictingAggPhysicalData(aggPhysicalHistoryData, 1);
            }

            // The main user is refreshed only when no manual user was recorded by the save. The
            // new weight goes both to the in-memory cache and to the scale copy.
            if (ixsanexUser != null && manualUser == null && generalResponse.getAppUser() != null) {
                ixsanexUser.setWeight(generalResponse.getAppUser().getWeight());
                IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                IxsanexCache.getInstance().saveSenseUserToScale(ixsanexUser);
            }

            if (manualUser != null && generalResponse.getSenseUser() != null) {
                manualUser.setWeight(generalResponse.getSenseUser().getWeight());
                IxsanexCache.getInstance().saveSenseUserToScale(manualUser);
            }

            onUpdateProfileSuccess();
        } else if (code == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE) {
            doRevertData();
            showErrorDialog(new ErrorInfo(getFragment().getString(R.string.dialog_session_expired_title), getFragment().getString(R.string.dialog_session_expired_content)), getFragment().getString(R.string.ok), new DialogSingleButtonListener() {
                @Override
                public void onButtonClicked(DialogInterface buttonPressed) {
                    GeneralUtil.getInstance().doLogOut(getFragment().getActivity());
                }
            });
        } else {
            doRevertData();
            showErrorDialog(new ErrorInfo(getFragment().getString(R.string.dialog_server_request_failed_title), getFragment().getString(R.string.dialog_server_request_failed_content)), getFragment().getString(R.string.ok), null);
        }
    }

    @Override
    public void doRevertData(){
        super.doRevertData();
        // Rolling back restores the day aggregate's earlier weight and saves it; the aggregate row
        // itself stays.
        if (aggPhysicalHistory != null) {
            aggPhysicalHistory.setWeight(previousAggWeight);
            aggPhysicalHistoryDAO.processAggPhysicalHistory(Arrays.asList(aggPhysicalHistory));
        }
    }

    /**
     * weight arrives in the main user's display unit, and longDate is the chosen day in
     * milliseconds. Both the main-user and manual paths end with the same upload call.
     */
    public void processSaveData(IxsanexUser ixsanexUser, ManualUser manualUser, float weight, long longDate) {
        List<WeightData> historyList = new ArrayList<>();
        List<AggPhysicalHistory> aggPhysicalHistories = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(longDate);

        // use the current time for today, otherwise midnight of the selected date
        if (DateUtils.isToday(calendar.getTimeInMillis())) {
            calendar.setTimeInMillis(new Date().getTime());
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
        }

        // The pattern ends in Z, so the stored date carries the device's zone offset, for example
        // +0800.
        String date = GeneralUtil.getDateFromMillis(calendar.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ssZ");

        // A "lbs" user's value is turned into kg, so each record stores kg while keeping the
        // user's unit as its display unit.
        if (ixsanexUser.getWeightUnit().equals("lbs")) {
            weight = GeneralUtil.convertLbToKg(weight);
        }

        if (manualUser == null) {
            weightData = new WeightData();
            weightData.setDate(date);
            weightData.setUserID(ixsanexUser.getUserID());
            weightData.setWeight(weight);
            weightData.setWeightUnit("kg");
            weightData.setDisplayUnit(ixsanexUser.getWeightUnit());
            weightData.setProductCode("");

            // The local ID is one past the user's highest existing ID, so a maximum of 41 gives
            // "42".
            int maxWeightId = weightDAO.getMaxWeightDataByUserID(Integer.toString(ixsanexUser.getUserID()));
            int newWeightId = maxWeightId + 1;
            weightData.setLocalID(Integer.toString(newWeightId));

            String calendarDate = GeneralUtil.getDateFromMillis(calendar.getTimeInMillis(), "yyyy-MM-dd");

            // The aggregate is looked up by the plain calendar date. Its old weight is kept before
            // it is overwritten, for doRevertData.
            aggPhysicalHistory = aggPhysicalHistoryDAO.getAggPhysicalHistoryDataByDate(TimeUnit.Day, calendarDate);
            previousAggWeight = aggPhysicalHistory == null ? 0f : aggPhysicalHistory.getWeight();

            if (aggPhysicalHistory == null) {
                aggPhysicalHistory = new AggPhysicalHistory();
                aggPhysicalHistory.setDate(calendarDate);
                aggPhysicalHistory.setTimeUnit(TimeUnit.Day);
            }

            // The day's aggregate weight is replaced by this entry's weight, not combined with
            // earlier readings.
            aggPhysicalHistory.setWeight(weight);
            aggPhysicalHistory.setWeightUnit("kg");
            aggPhysicalHistory.setDisplayUnit(ixsanexUser.getWeightUnit());
            aggPhysicalHistory.setTimeZone(ixsanexUser.getTimeZone());

            aggPhysicalHistories.add(aggPhysicalHistory);
            // The upload list holds the edited aggregate followed by whatever
            // processAggPhysicalHistory returns for it.
            aggPhysicalHistories.addAll(aggPhysicalHistoryDAO.processAggPhysicalHistory(Arrays.asList(aggPhysicalHistory)));

            // The new entry is appended to the user's unsynced rows and flagged as unsynced (0).
            // The whole list is then sent together.
            historyList = weightDAO.getSyncWeightHistoryData(ixsanexUser.getUserID());

            historyList.add(weightData);
            weightData.setSynched(0);

            // Only an entry dated today changes the user's current weight. Past dates leave the
            // field and the cache untouched on success.
            if (GeneralUtil.getDateFromMillis(System.currentTimeMillis(), "yyyy-MM-dd").equals(GeneralUtil.getDateFromMillis(calendar.getTimeInMillis(), "yyyy-MM-dd"))) {
                ixsanexUser.setWeight(weight);
                this.ixsanexUser = ixsanexUser;
            }
        } else {
            // Manual entries are keyed by account ID and build no aggregate. In this branch
            // aggPhysicalHistories stays empty for the upload.
            weightData = new WeightData();
            weightData.setDate(date);
            weightData.setAccountID(manualUser.getAccountID());
            weightData.setWeight(weight);
            weightData.setWeightUnit("kg");
            weightData.setDisplayUnit(ixsanexUser.getWeightUnit());
            weightData.setProductCode("");

            int maxWeightId = weightDAO.getMaxWeightDataByAccountID(manualUser.getAccountID());
            int newWeightId = maxWeightId + 1;
            weightData.setLocalID(Integer.toString(newWeightId));

            historyList = weightDAO.getSyncManualWeightHistoryData(manualUser.getAccountID());

            historyList.add(weightData);

            weightData.setSynched(0);

            if (GeneralUtil.getDateFromMillis(System.currentTimeMillis(), "yyyy-MM-dd").equals(GeneralUtil.getDateFromMillis(calendar.getTimeInMillis(), "yyyy-MM-dd"))) {

                manualUser.setWeight(weight);
                this.manualUser = manualUser;
            }
        }

        // Both lists go out with the cached session token. The history list is sent even when the
        // aggregate list is empty.
        getUserDataManager().doUpdatePhysicalData(IxsanexCache.getInstance().getSessionToken(), historyList, aggPhysicalHistories);
    }
}
