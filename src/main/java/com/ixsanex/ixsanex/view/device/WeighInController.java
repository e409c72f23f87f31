/*
 * Runs a weigh-in against a Bluetooth scale and pushes the result to the server. doWeighIn syncs
 * the scale on a worker thread, then validateProfileChange compares the app profile with the one
 * the scale holds and either calls showProfileScreen or continues to continueReadScale;
 * updateProfileToScale is the path that writes the profile while reading. processWeightDatas tags,
 * sorts, aggregates and stores the readings, then disconnects. When online it sends the profile
 * first, and sends the pending readings held in the shared toSync field only after the profile
 * call succeeds. Each path ends in one of the UI hook methods at the bottom.
 */
package com.ixsanex.ixsanex.view.device;

import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.Bluetooth.SenseScaleBluetoothManager;
import ixsanex.app.base.dao.AggPhysicalHistoryDAO;
import ixsanex.app.base.dao.WeightDAO;
import ixsanex.app.base.model.User;
import ixsanex.app.base.model.scale.SenseScale;
import ixsanex.app.base.model.scale.WeightData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;
import ixsanex.app.base.model.user.SenseUser;
import ixsanex.app.base.server.GeneralResponse;
import ixsanex.app.base.server.UserDataManager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WeighInController {
    private SenseScaleBluetoothManager manager;
    private Context context;
    private WeightDAO weightDAO;
    private AggPhysicalHistoryDAO aggPhysicalHistoryDAO;
    private UserDataManager userDataManager;
    /**
     * Pending unsynced readings loaded in processWeightDatas before the profile request is sent;
     * the profile callbacks read it later to send the physical data, so it must be filled before
     * doUpdateProfile or doUpdateSenseUser is called.
     */
    private List<WeightData> toSync;

    /**
     * Orders readings oldest first by date, so aggregation and insertion in processWeightDatas see
     * them in time order.
     */
    Comparator<WeightData> comparator = new Comparator<WeightData>() {
        @Override
        public int compare(WeightData o1, WeightData o2) {
            return o1.getDate().compareTo(o2.getDate());
        }
    };

    /**
     * Sets none of the fields: no context, DAOs, scale manager or server client.
     */
    public WeighInController(){

    }

    public WeighInController(Context context){
        this.context = context;

        weightDAO = new WeightDAO();
        aggPhysicalHistoryDAO = new AggPhysicalHistoryDAO();
        // Both helpers must run before doWeighIn, since the read and sync paths use the manager,
        // both DAOs and userDataManager.
        initBluetoothManager();
        initUserDataManager();
    }

    /**
     * Builds the server client whose callbacks continue the upload chain started in
     * processWeightDatas: the profile or manual-user update first, then the physical data.
     */
    private void initUserDataManager(){
        userDataManager = new UserDataManager("https://live.weighapp.example/api"){
            @Override
            public void onServerRequestFailed(ErrorInfo cause, String error) {
                // A failed request still ends the weigh-in, reported with no new weight.
                weighSuccess(null);
            }

            @Override
            public void onUpdatePhysicalDataSuccess(GeneralResponse response) {
                hideLoadingIndicator();
                Float weight = null;
                if(response!=null && response.getStatus()!=null){
                    int code = response.getStatus().getCode();
                    if(code == CommonConstants.RESPONSE_CODE_SUCCESS){
                        // An app-user record takes precedence; the sense-user weight is used only
                        // when no app user is returned, and weight stays null if neither is
                        // present.
                        if(response.getAppUser()!=null){ //ixsanex user
                            weight = response.getAppUser().getWeight();
                        }else if(response.getSenseUser()!=null){//manual user
                            weight = response.getSenseUser().getWeight();
                        }

                        //insert weight data returned by the server, if any
                        List<WeightData> toInsert = response.getWeightList();
                        // Readings the server sends back are stored with conflict handling, so
                        // rows already saved locally from this weigh-in can coexist with them.
                        if(toInsert!=null && toInsert.size()>0){
                            weightDAO.insertMultipleWeightDataWithConflict(toInsert);
                        }

                        weighSuccess(weight);

                    }else if(code == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE){
                        // An expired session stops the chain here without calling weighSuccess.
                        onAuthenticationFailed();
                    }else{
                        weighSuccess(null);
                    }
                }else{
                    weighSuccess(null);
                }
            }

            @Override
            public void onUpdateProfileSuccess(GeneralResponse response) {
                hideLoadingIndicator();

                // On success the update-profile flag is cleared and the readings are sent; on any
                // other code except session expiry, or a missing status, the flag is set to true
                // and no readings are sent in this call.
                if(response!=null && response.getStatus()!=null){
                    int code = response.getStatus().getCode();
                    if(code == CommonConstants.RESPONSE_CODE_SUCCESS){
                        IxsanexPreferenceManager.getInstance().setUpdateProfile(false);
                        userDataManager.doUpdatePhysicalData(IxsanexCache.getInstance().getSessionToken(),toSync);
                    }else if(code == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE){
                        onAuthenticationFailed();
                    }else{
                        //if fail, update again
                        IxsanexPreferenceManager.getInstance().setUpdateProfile(true);
                    }
                }else{
                    //if fail, update again
                    IxsanexPreferenceManager.getInstance().setUpdateProfile(true);
                }
            }

            @Override
            public void onUpdateManualUserSuccess(GeneralResponse response) {
                hideLoadingIndicator();

                if(response!=null && response.getStatus()!=null){
                    int code = response.getStatus().getCode();
                    if(code == CommonConstants.RESPONSE_CODE_SUCCESS){
                        // On a code other than success or session expiry, or a null response,
                        // nothing further is called after hiding the indicator.
                        userDataManager.doUpdatePhysicalData(IxsanexCache.getInstance().getSessionToken(),toSync);
                    }else if(code == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE){
                        onAuthenticationFailed();
                    }
                }
            }

        };
    }

    /**
     * fetch the scale bluetooth manager from the cache
     */
    private void initBluetoothManager(){
        // Re-read at each doWeighIn so that a manager replaced in the cache is picked up.
        manager = (SenseScaleBluetoothManager)IxsanexCache.getInstance().getManager(false);
    }

    public void doWeighIn(final User user){
        initBluetoothManager();

        Logger.info(WeighInController.class, "#doWeightIn --------- weight in init ----------");

        // Only a result of 0 starts the scale sync; any other value leads to the Bluetooth-off
        // dialog.
        if(manager.isBluetoothSupported()==0){
            // The scale sync blocks, so it runs off the caller's thread; validateProfileChange,
            // the read, the storage and the hooks reached from here all run on this worker thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String accID = user.getAccountID();
                    // Syncs using the password of the scale currently cached and the user's
                    // account ID.
                    BluetoothData data = manager.syncScale(((SenseScale)IxsanexCache.getInstance().getCurrentScale()).getPassword(), accID, false);
                    String bluetoothData = String.valueOf(data);
                    Logger.info(WeighInController.class, "#doWeightIn bluetoothData: " + bluetoothData);

                    if(data!=null && data.getErrorInfo()==null){
                        //process bluetooth data
                        validateProfileChange(user,data.getUser());
                    }else{
                        if(data!=null && data.getErrorInfo()!=null){
                            String status = data.getErrorInfo().getStatus();
                            Logger.info(WeighInController.class, "scan scale error: " + status);
                        }
                        showFailScreen();
                    }
                }
            }).start();
        }else{
            //weight in could not start as it needs ble to be on
            Handler handler = new Handler(Looper.getMainLooper());
            // This path posts to the main looper, so these hooks run on the UI thread after a 500
            // ms delay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoadingIndicator();
                    showBluetoothOffDialog();
                }
            }, 500);
        }
    }

    /**
     * Compares clamped app values against the profile the scale holds; any mismatch in age,
     * activity, gender or height sends the user to the profile screen instead of reading. A null
     * scaleUser ends the flow with no callback.
     */
    public void validateProfileChange(User datamanagerUser, SenseUser scaleUser){
        if(scaleUser != null) {
            //Check if profile had been changed or not
            boolean isProfileChanged = false;
            IxsanexUser ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
            //validate age
            int appUserAge = GeneralUtil.getInstance().getAge(datamanagerUser.getBirthDate());

            // The app age is clamped to 10..85 before comparing; for example, a computed age of 8
            // becomes 10 and matches a scale age of 10.
            if(appUserAge<10){
                appUserAge = 10;
            }else if(appUserAge>85){
                appUserAge = 85;
            }

            if(appUserAge != scaleUser.getAge()){
                isProfileChanged = true;
            }

            //validate gender and activity
            int scaleUserGender = Integer.parseInt(scaleUser.getGender());
            // The scale gender code also carries activity: codes 1 and 2 mean activity 1, any
            // other code means 2; even codes are female and odd codes male, so code 3 gives male
            // with activity 2.
            int scaleUserActiveness=2;

            if(scaleUserGender==1 || scaleUserGender==2){
                scaleUserActiveness = 1;
            }

            String scaleUserGenderTemp="M";

            if(scaleUserGender%2 == 0){
                scaleUserGenderTemp = "F";
            }

            if(datamanagerUser.getActivityLevel()!=scaleUserActiveness){
                isProfileChanged = true;
            }
            if(!datamanagerUser.getGender().equalsIgnoreCase(scaleUserGenderTemp)){
                isProfileChanged = true;
            }

            //validate height
            int appUserHeight = datamanagerUser.getHeight();
            int scaleUserHeight = scaleUser.getHeight();

            // Height is clamped to 100..220 on the app side only; an app height of 230 becomes 220
            // and matches a scale height of 220.
            if(appUserHeight<100){
                appUserHeight = 100;
            }else if(appUserHeight > 220){
                appUserHeight = 220;
            }

            if(appUserHeight != scaleUserHeight){
                isProfileChanged = true;
            }

            // These three values only feed the log line below and take no part in the decision.
            int scaleActive = ixsanexUser.getActivityLevel();
            int scaleAge = GeneralUtil.getInstance().getAge();
            String heightUnit = ixsanexUser.getHeightUnit();

            Logger.info(WeighInController.class, "active: " + scaleActive + ", gender: " + scaleUserGender + ", age: " + scaleAge + ", appheight: " + appUserHeight + ", scaleheight: " + scaleUserHeight + ", heightunit: " + heightUnit);

            if(isProfileChanged){
                showProfileScreen(datamanagerUser,scaleUser);
            }else{
                continueReadScale(datamanagerUser);
            }
        }
    }

    /**
     * Writes the given profile to the scale and reads its weights in one call; on success it
     * stamps the scale's last sync time and stores the readings, otherwise it shows the fail
     * screen.
     */
    public void updateProfileToScale(User user){
        BluetoothData data = manager.readWeightDataWithProfile(user);
        if(data!=null && data.getErrorInfo()==null){
            IxsanexCache.getInstance().getCurrentScale().setLastSyncDate(GeneralUtil.getStringSyncRightNowTime());
            processWeightDatas(data.getUserWeightDatas(),user);
        }else{
            showFailScreen();
        }
    }

    /**
     * Reads weights without changing the scale profile; it depends on the manager connected by the
     * earlier syncScale in doWeighIn.
     */
    public void continueReadScale(User user){
        BluetoothData data = manager.readWeightData();
        if(data!=null && data.getErrorInfo()==null){
            IxsanexCache.getInstance().getCurrentScale().setLastSyncDate(GeneralUtil.getStringSyncRightNowTime());

            processWeightDatas(data.getUserWeightDatas(),user);
        }else{
            showFailScreen();
        }
    }

    /**
     * A null list returns without calling any hook, so the loading indicator is left as it is.
     */
    private void processWeightDatas(List<WeightData> weightDatas,User user){
        if(weightDatas!=null) {
            /// add to local
            for(WeightData w :weightDatas){
                // App users are keyed by user ID; manual users have the user ID cleared and the
                // account ID set; any other user type keeps the IDs the scale supplied.
                if(user instanceof IxsanexUser){
                    w.setUserID(((IxsanexUser)user).getUserID());
                }else if(user instanceof ManualUser){
                    w.setUserID(null);
                    w.setAccountID(user.getAccountID());
                }

                w.setProductCode(IxsanexCache.getInstance().getCurrentScale().getProductCode());
                // Stores the value from getBMI, computed from each reading's weight and the user's
                // height, in the metabolism field.
                w.setMetabolism(GeneralUtil.getBMI(w.getWeight(), user.getHeight(), false));
                w.setSynched(0);
            }

            // Sorted after tagging so that aggregation and insertion receive readings in date
            // order.
            Collections.sort(weightDatas, comparator);

            int size = weightDatas.size();
            Logger.info(WeighInController.class,"#mylog weightDatas returned: " + size);

            //aggregate weight data
            boolean isIxsanexUser = user instanceof IxsanexUser;
            // Aggregated history is kept only for app users; manual users skip it.
            if(isIxsanexUser) {
                aggPhysicalHistoryDAO.calculateAggPhysicalHistoryData(weightDatas);
            }

            //insert all weight data
            weightDAO.insertMultipleWeightDataWithNoID(weightDatas);

            // The scale is released before any network work, so a slow or failed upload does not
            // keep the Bluetooth link open.
            manager.disconnect();

            //only do sync when online
            if(GeneralUtil.getInstance().isOnline(context)) {
                // The pending list is read back from the database after the insert above, so it
                // includes this weigh-in's readings along with any left unsynced before.
                toSync = new ArrayList<>();

                if(isIxsanexUser){
                    toSync = weightDAO.getSyncWeightHistoryData(((IxsanexUser) user).getUserID());
                }else{
                    toSync = weightDAO.getSyncManualWeightHistoryData(user.getAccountID());
                }

                //send to server
                if (isIxsanexUser) {
                    // Only the profile request is sent here; the readings follow from
                    // onUpdateProfileSuccess or onUpdateManualUserSuccess.
                    userDataManager.doUpdateProfile(IxsanexCache.getInstance().getSessionToken(), (IxsanexUser) user);
                }else{
                    userDataManager.doUpdateSenseUser(IxsanexCache.getInstance().getSessionToken(), (ManualUser) user);
                }

            } else {
                // Offline, the readings stay stored with synched set to 0 and the weigh-in ends
                // with no weight.
                weighSuccess(null);
            }
        }
    }

    /**
     * Called from validateProfileChange when the app profile and the scale profile differ.
     */
    public void showProfileScreen(User datamanagerUser, SenseUser scaleUser){
    }

    public void hideLoadingIndicator(){

    }

    /**
     * Reached when the scale sync or a read returns null or carries error info.
     */
    public void showFailScreen(){

    }

    public void showBluetoothOffDialog(){

    }

    /**
     * Receives the weight from the server response, or null when offline or when any request
     * fails.
     */
    public void weighSuccess(Float newWeight){

    }

    /**
     * Called from the server callbacks when the response code reports an expired session.
     */
    public void onAuthenticationFailed(){

    }
}
