/*
 * Binds the signed-in account to one user slot of a Sense scale and then registers the scale with
 * the server. validateNext checks the Bluetooth state and the slot list. If a slot is free,
 * setAccountIDtoScale builds an account ID, connects and writes it on a background thread, and
 * processBluetoothData then updates the cache and calls doRegisterSense. If every slot is taken,
 * manual users get an overwrite dialog, and other users trigger doVerifyScale, whose response
 * rebuilds mUserList. The UI hooks near the end have empty bodies in this class, so server and
 * Bluetooth outcomes only reach the screen where they are overridden.
 */
package com.ixsanex.ixsanex.view.pairing;

import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.Bluetooth.SenseScaleBluetoothManager;
import ixsanex.app.base.Bluetooth.StringUtils;
import ixsanex.app.base.model.User;
import ixsanex.app.base.model.scale.SenseScale;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.SenseUser;
import ixsanex.app.base.server.AuthenticationManager;
import ixsanex.app.base.server.DeviceManager;
import ixsanex.app.base.server.GeneralResponse;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class CreateAccountSenseUsersController {
    private SenseScale scale;
    /**
     * Index i holds the user numbered i + 1. It starts as the scale's own list and is replaced by
     * a rebuilt eight-slot list after a successful verify.
     */
    private List<User> mUserList;
    private SenseScaleBluetoothManager manager;
    private AuthenticationManager authenticationManager;
    private DeviceManager deviceManager;

    public CreateAccountSenseUsersController(Context context, SenseScale scale) {
        this.scale = scale;
        this.mUserList = scale.getUsers();
        // The cached manager is cast to SenseScaleBluetoothManager, so a different type in the
        // cache throws ClassCastException here; validateNext and setAccountIDtoScale both
        // dereference it.
        initBluetoothMgr();
        initServerManager(context, "https://scale-service.example/api");
    }

    private void initBluetoothMgr() {
        //get instance in cache
        manager = (SenseScaleBluetoothManager) IxsanexCache.getInstance().getManager(false);
    }

    private void initServerManager(Context context, String url) {
        authenticationManager = new AuthenticationManager(url) {
            @Override
            public void doRegisterScaleSuccess(GeneralResponse response) {
                // A null response or status calls no hook at all, so the caller gets no success or
                // error signal.
                if (response != null && response.getStatus() != null) {
                    int statusCode = response.getStatus().getCode();
                    if (statusCode == CommonConstants.RESPONSE_CODE_SUCCESS) {
                        //register scale success.
                        onRegisteredScale();
                    } else if (statusCode == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE) {

                        showAuthenFailed();
                    } else {
                        //redirect to error screen
                        showScaleDisconnected();
                    }
                }
            }
        };
        deviceManager = new DeviceManager(url) {
            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String type) {
                super.onServerRequestFailed(errorInfo, type);
            }

            @Override
            public void onVerifyScaleSuccess(GeneralResponse response) {
                super.onVerifyScaleSuccess(response);
                if (response != null && response.getStatus() != null) {
                    int statusCode = response.getStatus().getCode();
                    if (statusCode == CommonConstants.RESPONSE_CODE_SUCCESS) {
                        //verify scale success.
                        List<User> serverUserList = ((SenseScale) response.getIxsanexDevices().get(0)).getUsers();
                        List<User> userList = new ArrayList<User>();
                        // one empty user per scale slot, numbered from 1
                        for (int i = 0; i < 8; i++) {
                            User user = new SenseUser();
                            user.setUserNo(i + 1);
                            userList.add(i, user);
                        }
                        Logger.info(CreateAccountDeviceSearchingController.class, "UserList from Server size: " + serverUserList.size());
                        for (User user : serverUserList) {
                            userList.set(user.getUserNo() - 1, user);
                        }
                        Logger.info(CreateAccountDeviceSearchingController.class, "UserList after adjusted: " + userList.size());
                        // The controller and the scale now share the same list object, so later
                        // edits to one show in the other.
                        mUserList = userList;
                        scale.setUsers(userList);
                        scale.setModelName(response.getScale().getProductCode());
                        refreshAdapter(scale);
                    } else if (statusCode == CommonConstants.RESPONSE_CODE_SESSION_EXPIRE) {
                        showAuthenFailed();
                    } else {
                        //redirect to error screen
                        showScaleDisconnected();
                    }
                }
            }
        };
    }

    public void validateNext(Context context, int selectedSlot) {
        // 0 is the only value that proceeds; any other result goes straight to
        // showScaleDisconnected.
        if (manager.isBluetoothSupported() == 0) {
            User selectedUser = mUserList.get(selectedSlot);
            // The free slot found may differ from the selected one; it only tells whether any slot
            // is empty. The selected slot is then bound only if its own user name is null.
            int freeSlot = getFreeSlot();
            if (freeSlot != -1) {
                boolean isUsed = isUserUsed(selectedSlot);
                if (!isUsed) {
                    showLoadingIndicator();
                    setAccountIDtoScale(selectedUser);
                } else {
                    enableNextBtn();
                }
            } else if (selectedUser.getUserType() == User.UserType.Manual) {
                SpannableString btnTitle = new SpannableString(context.getString(R.string.overwrite_btn));
                btnTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, btnTitle.length(), 0);
                // For user number 3 the first format argument is "P3", and the user's name is the
                // second.
                String contentText = MessageFormat.format(context.getString(R.string.dialog_overwrite_user_content), "P" + String.valueOf(selectedUser.getUserNo()), selectedUser.getUserName());
                SpannableString title = new SpannableString(contentText);
                title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
                showOverwriteDialog(context.getString(R.string.dialog_overwrite_user_title), title.toString(), btnTitle.toString(), context.getString(R.string.cancel));
            } else {
                //check internet connection, then pull the users from the server
                boolean isOnline = GeneralUtil.getInstance().isOnline(context);
                if (isOnline) {
                    pullSenseUsersList();
                } else {
                    //show error NO NETWORK
                    showNoNetwork();
                }

            }
        } else {
            showScaleDisconnected();
        }
    }

    private void pullSenseUsersList() {
        showLoadingIndicator();
        IxsanexCache cache = IxsanexCache.getInstance();
        // The answer arrives in onVerifyScaleSuccess, which rebuilds the slots and calls
        // refreshAdapter.
        deviceManager.doVerifyScale(cache.getSessionToken(), scale.getMacAddress());
    }

    public void setAccountIDtoScale(User selectedUser) {
        IxsanexUser temp = null;
        try {
            // A clone is edited so the cached user stays unchanged until processBluetoothData
            // stores the result with setIxsanexUser.
            temp = (IxsanexUser) IxsanexCache.getInstance().getIxsanexUser().clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        temp.setUserName("user" + selectedUser.getUserNo());
        temp.setUserNo(selectedUser.getUserNo());
        // The user ID in hex, then "0", then the slot number, left-padded with zeros to at least
        // eight characters. If the hex were "1a2b" and the slot 3, the result is "001a2b03".
        // Longer strings are never cut.
        String accountId = StringUtils.intToHexString(temp.getUserID()) + "0" + selectedUser.getUserNo();
        while (accountId.length() < 8) {
            accountId = "0" + accountId;
        }

        temp.setAccountID(accountId);
        // Weight is cleared before the user is written to the scale and is restored from the
        // cached user after a successful setup.
        temp.setWeight(null);
        temp.setWeightUnit(null);
        if (manager.isBluetoothSupported() == 0) {
            final IxsanexUser tempUser = temp;
            // Connect and setup block, so they run off the calling thread, and
            // processBluetoothData and showScaleDisconnected are then called from this background
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //connect to scale.
                    BluetoothData data = manager.connectScale(scale);
                    // A null result from connectScale counts as a successful connection; only a
                    // non-null errorInfo aborts.
                    if (data == null || data.getErrorInfo() == null) {
                        data = manager.setupScale(tempUser, scale);
                        processBluetoothData(data, tempUser);
                    } else {
                        //handle error case
                        showScaleDisconnected();
                    }
                }
            }).start();//non blocking
        } else {
            //show dialog
            showScaleDisconnected();
        }
    }

    private void processBluetoothData(BluetoothData data, IxsanexUser temp) {
        if (data != null && data.getErrorInfo() == null) {
            // Replaces the "userN" placeholder name with the cached account name before the user
            // is saved and cached.
            temp.setUserName(IxsanexCache.getInstance().getIxsanexUser().getUserName());
            temp.setHadScale(false);
            if (temp.isHadTracker() == null) {
                temp.setHadTracker(false);
            }
            //update currentScale with new accountID.
            IxsanexCache.getInstance().setCurrentScale(scale);
            // Saved before setIxsanexUser replaces the cached user, so the weight read above still
            // comes from the previous cached user.
            IxsanexCache.getInstance().saveSenseUserToScale(temp, scale.getUsers());
            if (IxsanexCache.getInstance().getIxsanexUser() != null) {
                temp.setWeight(IxsanexCache.getInstance().getIxsanexUser().getWeight());
                temp.setWeightUnit(IxsanexCache.getInstance().getIxsanexUser().getWeightUnit());
            }
            IxsanexCache.getInstance().setIxsanexUser(temp);

            // The password read back from the scale is stored and the scale re-cached before
            // disconnecting, because doRegisterSense reads the MAC and password back from the
            // cached current scale.
            scale.setPassword(data.getReversePassword());
            IxsanexCache.getInstance().setCurrentScale(scale);
            manager.disconnect();
            //call server web service to register sense scale
            authenticationManager.doRegisterSense(IxsanexCache.getInstance().getSessionToken(),
                    IxsanexCache.getInstance().getCurrentScale().getMacAddress(),
                    ((SenseScale) IxsanexCache.getInstance().getCurrentScale()).getPassword(),
                    temp);
        } else {
            showScaleDisconnected();
        }
    }

    /**
     * Called before each Bluetooth or server round trip. Like the other hooks below it, it does
     * nothing unless overridden.
     */
    public void showLoadingIndicator() {

    }

    public void showNoNetwork() {
    }

    public void showOverwriteDialog(String title, String bodyTite, String overwriteTitle, String cancel) {
    }

    public void showScaleDisconnected() {

    }

    public void enableNextBtn() {

    }

    public void onRegisteredScale() {

    }

    public void refreshAdapter(SenseScale scale) {
    }

    public void showAuthenFailed() {
    }

    /**
     * A slot counts as used when its user name is non-null, and a null list counts as unused. An
     * index outside the list throws.
     */
    public boolean isUserUsed(int index) {
        if (mUserList != null && mUserList.get(index).getUserName() != null)
            return true;
        return false;
    }

    /**
     * Returns the first index whose user name is null, or -1 when the list is null or every slot
     * is named; validateNext treats -1 as a full scale.
     */
    public int getFreeSlot() {
        if (mUserList != null) {
            for (int i = 0; i < mUserList.size(); i++) {
                if (mUserList.get(i).getUserName() == null) {
                    return i;
                }
            }
        }
        return -1;
    }

}
