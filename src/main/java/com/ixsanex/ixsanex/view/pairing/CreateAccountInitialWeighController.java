/*
 * Drives the initial weigh step: it takes a reading from the paired scale over Bluetooth,
 * completes and stores it locally, and pushes the user's weight history and profile to the server.
 * scanScale checks location permission and Bluetooth support, then syncs and reads the scale on a
 * background thread and passes a successful reading to syncScaleSuccess. processWeightData fills
 * in the unit, BMI, product and device fields, inserts the record, disconnects the scale and
 * uploads the stored history. updateProfileToServer sends the weight as both weight and goal.
 * Server replies arrive in the anonymous UserDataManager and are routed to the hook methods, which
 * do nothing here unless overridden.
 */
package com.ixsanex.ixsanex.view.pairing;

import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.Bluetooth.SenseScaleBluetoothManager;
import ixsanex.app.base.dao.AggPhysicalHistoryDAO;
import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.User;
import ixsanex.app.base.model.scale.SenseScale;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.UserDataManager;

import android.content.Context;
import android.os.Build;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.MarshmallowHelper;

import java.util.Arrays;
import java.util.List;

/**
 * Controller for the initial weigh step of account creation.
 */

public class CreateAccountInitialWeighController {

    /**
     * Server client built in initUserDataManager; its callbacks route every reply to this
     * controller's hook methods.
     */
    private UserDataManager userDataManager;
    /**
     * Scale manager shared through IxsanexCache and fetched once in the constructor; scanScale and
     * processWeightData use it to sync, read and disconnect.
     */
    private SenseScaleBluetoothManager manager;
    private WeightDAO weightDAO;
    private AggPhysicalHistoryDAO aggPhysicalHistoryDAO;

    /**
     * Wires up the cached scale manager, the server client with its reply callbacks, and new
     * weight and aggregate-history DAOs.
     */
    public CreateAccountInitialWeighController(Context context){
        // To initialize Bluetooth Manager
        initBluetoothMgr();
        // To initialize User Data Manager
        initUserDataManager(context);
        weightDAO = new WeightDAO();
        aggPhysicalHistoryDAO = new AggPhysicalHistoryDAO();
    }

    private void initBluetoothMgr() {
        // The cast requires the cached manager to be a SenseScaleBluetoothManager; any other type
        // throws ClassCastException.
        manager = (SenseScaleBluetoothManager) IxsanexCache.getInstance().getManager(false);
    }

    private void initUserDataManager(Context context) {
        // Anonymous subclass, so that each server callback can be mapped onto this controller's
        // hook methods.
        userDataManager = new UserDataManager("https://live.scaleapp.example/api") {

            @Override
            public void onUpdateProfileSuccess(GeneralResponse response) {
                // A null response or status counts as a failure; the success code calls
                // onProfileUpdated, session expiry calls showAuthenFailed, and any other code
                // shows the fail screen.
                if (response != null && response.getStatus() != null) {
                    switch (response.getStatus().getCode()) {
                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                            onProfileUpdated();
                            break;
                        case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                            showAuthenFailed();
                            break;
                        default:
                            showFailScreen();
                            break;
                    }
                } else {
                    showFailScreen();
                }
            }

            @Override
            public void onUpdateManualUserSuccess(GeneralResponse response) {
                // Uses the same status mapping as profile updates; this reply follows the
                // manual-user update sent by updateProfileToServer.
                if (response != null && response.getStatus() != null) {
                    switch (response.getStatus().getCode()) {
                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                            onProfileUpdated();
                            break;
                        case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                            showAuthenFailed();
                            break;
                        default:
                            showFailScreen();
                            break;
                    }
                } else {
                    showFailScreen();
                }
            }

            @Override
            public void onUpdatePhysicalDataSuccess(GeneralResponse response) {
                if (response != null && response.getStatus() != null) {
                    switch (response.getStatus().getCode()) {
                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                            // Weights returned by the server are merged into local storage with
                            // conflict handling before onWeightDataUpdated runs; a null or empty
                            // list skips the insert but still reports success.
                            if(response.getWeightList() != null && response.getWeightList().size() > 0){
                                weightDAO.insertMultipleWeightDataWithConflict(response.getWeightList());
                            }
                            onWeightDataUpdated();
                            break;
                        case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                            showAuthenFailed();
                            break;
                        default:
                            showFailScreen();
                            break;
                    }
                } else {
                    showFailScreen();
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String methodName) {
                // The base handling runs first, then the no-network hook is shown for every failed
                // request, whichever method failed.
                super.onServerRequestFailed(errorInfo, methodName);
                showNoNetwork();
            }
        };
    }

    /**
     * Returns the scale user whose numeric ID matches the cached Ixsanex user, or null when none
     * matches; manual users are never returned.
     */
    public User getAccountID(){
        // The current scale is cast to SenseScale, and both IDs are compared through intValue(),
        // so equal numbers held in separate Integer objects still match.
        SenseScale scale = (SenseScale) IxsanexCache.getInstance().getCurrentScale();
        // Find the current user
        for(User wsUser : scale.getUsers()) {
            if (wsUser instanceof IxsanexUser) {
                IxsanexUser user = (IxsanexUser) wsUser;
                if (user.getUserID().intValue() == IxsanexCache.getInstance().getIxsanexUser().getUserID().intValue()) {
                    return user;
                }
            }
        }
        return null;
    }

    public void scanScale(final String accountID, Context context){
        boolean isAbleToScan = true;
        // Location permission is required for scanning on Marshmallow and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If location permission is not granted, scanning is abandoned and only the fail
            // screen is shown.
            if (!MarshmallowHelper.getInstance().requestLocationPerms(context)) {
                isAbleToScan = false;
                showFailScreen();
            }
        }
        if (isAbleToScan) {
            // Only a return value of 0 starts the scan; any other value calls showBluetoothOff and
            // then showFailScreen.
            if (manager.isBluetoothSupported() == 0) {
                // Sync and read run on a new thread, so syncScaleSuccess and showFailScreen are
                // called off the main thread, and overrides that touch views must switch threads
                // themselves.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Syncs using the current scale's stored password and the given account
                        // ID; a null result or one carrying ErrorInfo counts as a failure.
                        BluetoothData bluetoothData = manager.syncScale(((SenseScale) IxsanexCache.getInstance().getCurrentScale()).getPassword(), accountID, false);
                        if (bluetoothData != null && bluetoothData.getErrorInfo() == null) {
                            // Weight is read only after a successful sync; on either failure the
                            // scale is disconnected before the fail screen is shown.
                            BluetoothData bd = manager.readWeightData();
                            if (bd != null && bd.getErrorInfo() == null) {
                                syncScaleSuccess(bd);
                            } else {
                                manager.disconnect();
                                showFailScreen();
                            }
                        } else {
                            manager.disconnect();
                            showFailScreen();
                        }
                    }
                });
                thread.start();
            } else {
                showBluetoothOff();
                showFailScreen(); // BT OFF
            }
        }
    }

    public void processWeightData(WeightData wd, User user){
        // The unit is always set to kg, and the metabolism field receives the BMI computed from
        // the reading's weight and the user's height.
        wd.setWeightUnit("kg");

        wd.setMetabolism(GeneralUtil.getBMI(wd.getWeight(), user.getHeight(), false));
        wd.setProductCode(IxsanexCache.getInstance().getCurrentScale().getProductCode());
        // The scale's MAC address with its colons removed becomes the device ID, so
        // AA:BB:CC:DD:EE:FF gives AABBCCDDEEFF.
        wd.setDeviceUniqueID(IxsanexCache.getInstance().getCurrentScale().getMacAddress().replace(":",""));

        wd.setMetabolism(GeneralUtil.getBMI(wd.getWeight(), user.getHeight(), false));
        // The record is marked as not synched before it is stored.
        wd.setSynched(0);
        if (user instanceof ManualUser){
            // Manual users are keyed by account ID; Ixsanex users are keyed by user ID in the other
            // branch.
            wd.setAccountID(user.getAccountID());
            // Inserting weight data into database
            weightDAO.doInsertWeightData(wd);
            // Disconnect scale
            manager.disconnect();
            // Update profile & weight data in server
            List<WeightData> weightDataList = weightDAO.getSyncManualWeightHistoryData(user.getAccountID());
            // Uploads the manual user's history for that account ID; the reply arrives in
            // onUpdatePhysicalDataSuccess.
            userDataManager.doUpdatePhysicalData(IxsanexCache.getInstance().getSessionToken(), weightDataList);
        } else {
            // Setting last sync time
            IxsanexCache.getInstance().getCurrentScale().setLastSyncDate(GeneralUtil.getStringSyncRightNowTime());

            // Any user that is not a ManualUser is cast to IxsanexUser here.
            IxsanexUser ixsanexUser = (IxsanexUser) user;
            // Ixsanex users also get the scale's last sync date set and aggregate history
            // recalculated with this reading before insertion; manual users skip both steps.
            wd.setUserID(ixsanexUser.getUserID());
            // Check agg physical history
            aggPhysicalHistoryDAO.calculateAggPhysicalHistoryData(Arrays.asList(wd));
            // Inserting weight data into database
            weightDAO.doInsertWeightData(wd);
            // Disconnect scale
            manager.disconnect();
            // Update profile & weight data in server
            List<WeightData> weightDataList = weightDAO.getSyncWeightHistoryData(ixsanexUser.getUserID());
            // Uploads the history for this user ID; the reply arrives in
            // onUpdatePhysicalDataSuccess, which stores any returned weights.
            userDataManager.doUpdatePhysicalData(IxsanexCache.getInstance().getSessionToken(), weightDataList);
        }
    }

    /*
	 * Sync scale
	 */
    public void syncScaleSuccess(BluetoothData bd){

    }

    /*
     * API Update Profile
     */
    public void updateProfileToServer(User user) {
        // For both kinds of user, the weight goal is set equal to the current weight before
        // sending.
        if (user instanceof ManualUser) {
            user.setWeightGoal(user.getWeight());
            userDataManager.doUpdateSenseUser(IxsanexCache.getInstance().getSessionToken(), (ManualUser) user);
        } else {
            // For Ixsanex users the cached profile is updated and sent, not the user object passed
            // in.
            IxsanexUser ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
            ixsanexUser.setWeight(user.getWeight());
            ixsanexUser.setWeightGoal(user.getWeight());
            userDataManager.doUpdateProfile(IxsanexCache.getInstance().getSessionToken(), ixsanexUser);
        }
    }

    /**
     * Hook called after a successful profile or manual-user update.
     */
    public void onProfileUpdated(){

    }

    /**
     * Hook called after a successful physical-data upload, once any returned weights have been
     * stored.
     */
    public void onWeightDataUpdated(){

    }

    /**
     * Hook called when the server reports an expired session.
     */
    public void showAuthenFailed(){

    }

    /**
     * Hook for permission, Bluetooth, sync, read and server failures; during a scan it can run on
     * the background thread.
     */
    public void showFailScreen(){

    }

    /**
     * Hook called after any failed server request.
     */
    public void showNoNetwork(){

    }

    /**
     * Hook called when the Bluetooth support check returns a nonzero value, just before the fail
     * screen.
     */
    public void showBluetoothOff(){

    }
}
