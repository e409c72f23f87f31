/*
 * Runs the device search step of pairing. It reads the selected device type from the app cache,
 * then asks the Bluetooth manager on a worker thread for either a tracker's identity or a nearby
 * scale, and checks the result with the server before handing off to UI hooks. Trackers go through
 * a token or serial check and then get a random four-digit pairing code written to them; scales
 * are verified by MAC address, or matched against the cached scale when an account ID is given.
 * Server replies arrive in anonymous AuthenticationManager and DeviceManager subclasses, which
 * read the tracker and scale fields set earlier by the processing methods.
 */
package com.ixsanex.ixsanex.view.pairing;

import ixsanex.app.base.Bluetooth.BaseTrackerBluetoothManager;
import ixsanex.app.base.Bluetooth.BluetoothData;
import ixsanex.app.base.Bluetooth.BluetoothManager;
import ixsanex.app.base.Bluetooth.SenseScaleBluetoothManager;
import ixsanex.app.base.Bluetooth.StringUtils;
import ixsanex.app.base.model.IxsanexDeviceBuilder;
import ixsanex.app.base.model.User;
import ixsanex.app.base.model.scale.Scale;
import ixsanex.app.base.model.scale.SenseScale;
import ixsanex.app.base.model.tracker.FirmwareUpdateStatus;
import ixsanex.app.base.model.tracker.TiTracker;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;
import ixsanex.app.base.model.user.SenseUser;
import ixsanex.app.base.server.AuthenticationManager;
import ixsanex.app.base.server.DeviceManager;
import ixsanex.app.base.server.GeneralResponse;

import android.content.Context;
import android.os.Build;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.util.MarshmallowHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CreateAccountDeviceSearchingController
{
    /**
     * Chosen once in the constructor from the cached selected device. It is later cast to
     * SenseScaleBluetoothManager on the scale path and to BaseTrackerBluetoothManager on the
     * tracker path, so each cast matches only while that selection is unchanged.
     */
    private BluetoothManager    manager;
    private AuthenticationManager authenticationManager;
    /**
     * Set by startScan and validateDeviceID, not by the constructor. processDeviceID and
     * processScaleDetected read it for dialog strings, so startScan must have run before them.
     */
    private Context             context;
    private DeviceManager       deviceManager;
    /**
     * Built by processDeviceID from the Bluetooth reply and later read by setPairingCodeToTracker,
     * which runs either on the worker thread or from a server callback.
     */
    private Tracker             tracker;
    /**
     * Set by processScaleDetected, either to a fresh SenseScale or to the cached current scale.
     * The DeviceManager callback fills in server data and pairScaleManualUser writes users to it,
     * so both need a detected scale first.
     */
    private SenseScale          scale;
    /**
     * Cleared at the end of processDeviceID, processScaleDetected and setPairingCodeToTracker, and
     * on the Bluetooth-off paths. It is cleared right after a server request is issued, not when
     * its reply arrives.
     */
    private boolean             isStartScan = false;
    private IxsanexUser           ixsanexUser;

    /**
     * The context argument is captured only by the server callbacks for their strings; the context
     * field stays null until startScan. The Bluetooth manager is picked before ixsanexUser is
     * stored, because initBluetoothMgr reads the cached user instead.
     */
    public CreateAccountDeviceSearchingController(Context context, IxsanexUser ixsanexUser)
    {
        initBluetoothMgr();
        initAuthenManager(context, "https://live.backend.example/api");
        this.ixsanexUser = ixsanexUser;
    }

    private void initBluetoothMgr()
    {
        // The device type is read from the cached user here and in validateDevices, not from the
        // ixsanexUser argument. isNewValidation reads the argument instead, so the two can disagree
        // if they differ.
        if (IxsanexCache.getInstance().getIxsanexUser().getSelectedDevice() == Config.SELECTED_DEVICE_TYPE.SCALE.ordinal())
            manager = IxsanexCache.getInstance().getManager(false);
        else
            manager = IxsanexCache.getInstance().getManager(true);
    }

    /**
     * Both server clients share one server address, and each anonymous subclass turns a reply's
     * status code into a UI hook. A null response or a null status is ignored, so no dialog is
     * shown and the Bluetooth link is left as it is.
     */
    private void initAuthenManager(final Context context, String server)
    {
        authenticationManager = new AuthenticationManager(server)
        {
            @Override
            public void onVerifyTokenSuccess(GeneralResponse response)
            {
                if (response != null && response.getStatus() != null)
                {
                    switch (response.getStatus().getCode())
                    {
                        // A valid token leads straight to writing a pairing code to the tracker
                        // built in processDeviceID.
                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                            setPairingCodeToTracker(context);
                            Logger.info(CreateAccountDeviceSearchingController.class, "VerifyToken Success");
                            break;
                        case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                            manager.disconnect();
                            showAuthenFailed();
                            break;
                        default:
                            manager.disconnect();
                            showSearchFailedDialog(new ErrorInfo(context.getString(R.string.dialog_search_device_failed_title), context.getString(R.string.dialog_search_device_failed_content)), context.getString(R.string.try_again));
                            break;
                    }
                }
            }

            @Override
            public void onVerifySerialSuccess(GeneralResponse response)
            {
                if (response != null && response.getStatus() != null)
                {
                    switch (response.getStatus().getCode())
                    {
                        // An accepted serial has the same next step as a valid token: a pairing
                        // code is written to the tracker.
                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                            setPairingCodeToTracker(context);
                            Logger.info(CreateAccountDeviceSearchingController.class, "VerifySerial Success");
                            break;
                        case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                            manager.disconnect();
                            showAuthenFailed();
                            break;
                        // These two codes keep the Bluetooth link open, while session expiry and
                        // the default case disconnect first. The invalid-serial case reuses the
                        // in-use title together with the register-failed text.
                        case CommonConstants.RESPONSE_CODE_INVALID_SERIAL_NUMBER:
                            String serverDeviceFail = context.getString(R.string.server_device_in_use_title);
                            String serverDeviceFailContent = context.getString(R.string.dialog_register_product_failed_content);
                            showSupportDialog(new ErrorInfo(serverDeviceFail, serverDeviceFailContent ));
                            break;
                        case CommonConstants.RESPONSE_CODE_SERIAL_NUMBER_IN_USED:
                            String serverDeviceInUseTitle = context.getString(R.string.server_device_in_use_title);
                            String serverDeviceInUseContent = context.getString(R.string.server_device_in_use_content);
                            showSearchFailedDialog(new ErrorInfo(serverDeviceInUseTitle, serverDeviceInUseContent), context.getString(R.string.ok));
                            break;

                        default:
                            manager.disconnect();
                            showSearchFailedDialog(new ErrorInfo(context.getString(R.string.dialog_search_device_failed_title), context.getString(R.string.dialog_search_device_failed_content)), context.getString(R.string.try_again));
                            break;
                    }
                }
            }

            @Override
            public void doCreateSenseUserSuccess(GeneralResponse response)
            {
                if (response != null && response.getStatus() != null)
                {
                    switch (response.getStatus().getCode())
                    {
                        // The manual user was written to the scale and created on the server, so
                        // the screen moves on with the detected scale.
                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                            switchScreen(scale);
                            break;
                        case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                            manager.disconnect();
                            showAuthenFailed();
                            break;
                        default:
                            manager.disconnect();
                            onCreateSenseUserFailed(new ErrorInfo(context.getString(R.string.dialog_search_device_failed_title), context.getString(R.string.dialog_search_device_scale_failed_content)), context.getString(R.string.try_again));
                            break;
                    }
                }
            }

            @Override
            public void onServerRequestFailed(ErrorInfo error, String message)
            {
                // A transport failure gets the scale wording when the manager is the scale one and
                // the general wording otherwise. Both branches disconnect first.
                if (manager instanceof SenseScaleBluetoothManager)
                {
                    manager.disconnect();
                    onCreateSenseUserFailed(new ErrorInfo(context.getString(R.string.dialog_search_device_failed_title), context.getString(R.string.dialog_search_device_scale_failed_content)), context.getString(R.string.try_again));
                }
                else
                {
                    manager.disconnect();
                    showSearchFailedDialog(new ErrorInfo(context.getString(R.string.dialog_search_device_failed_title), context.getString(R.string.dialog_search_device_failed_content)), context.getString(R.string.try_again));
                }
            }
        };

        deviceManager = new DeviceManager(server)
        {
            @Override
            public void onVerifyScaleSuccess(GeneralResponse response)
            {
                // The base handler runs before the status is read here.
                super.onVerifyScaleSuccess(response);
                if (response != null && response.getStatus() != null)
                {
                    switch (response.getStatus().getCode())
                    {
                        case CommonConstants.RESPONSE_CODE_SUCCESS:
                            // The user list comes from the first device in getIxsanexDevices,
                            // while the product code, name and version below come from getScale().
                            List<User> users = ((SenseScale) response.getIxsanexDevices().get(0)).getUsers();
                            List<User> newList = new ArrayList<User>();
                            // Builds eight placeholder SenseUsers numbered 1 to 8, so every slot
                            // exists even when the server sends fewer users.
                            for (int i = 0; i < 8; i++)
                            {
                                User user = new SenseUser();
                                user.setUserNo(i + 1);
                                newList.add(i, user);
                            }
                            if (users != null)
                            {
                                int userCount = users.size();
                                Logger.info(CreateAccountDeviceSearchingController.class, "UserList from Server size: " + userCount);
                                for (User user : users)
                                {
                                    // Server users replace their placeholder by number: user
                                    // numbers 3 and 5 land at indexes 2 and 4, and the list stays
                                    // at 8. A user number outside 1 to 8 makes set throw.
                                    newList.set(user.getUserNo() - 1, user);
                                }
                            }
                            int afterUpdate = newList.size();
                            Logger.info(CreateAccountDeviceSearchingController.class, "UserList after adjusted: " + afterUpdate);
                            String productCode = response.getScale().getProductCode();
                            // Writes onto the scale set by processScaleDetected, so this reply
                            // must follow a scan that set that field.
                            scale.setProductCode(productCode);
                            scale.setUsers(newList);
                            scale.setDeviceName(response.getScale().getDeviceName());
                            scale.setVersion(response.getScale().getVersion());
                            switchScreen(scale);
                            break;
                        // Unlike the AuthenticationManager callbacks, none of the failure cases
                        // here disconnect the Bluetooth manager.
                        case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE:
                            showAuthenFailed();
                            break;
                        case CommonConstants.RESPONSE_CODE_MAC_ADDRESS_NOT_REGISTERED:
                            String serverDeviceFail = context.getString(R.string.dialog_register_product_failed_title);
                            String serverDeviceFailContent = context.getString(R.string.dialog_register_product_failed_content);
                            showSupportDialog(new ErrorInfo(serverDeviceFail, serverDeviceFailContent ));
                            break;
                        default:
                            showSearchFailedDialog(new ErrorInfo(context.getString(R.string.dialog_search_device_failed_title), context.getString(R.string.dialog_search_device_scale_failed_content)), context.getString(R.string.try_again));
                            break;
                    }
                }
            }
        };
    }

    /**
     * Synchronized so that two quick calls cannot start two scans. The flag is cleared again when
     * a scan ends or Bluetooth is off. If the permission request returns false, the flag is also
     * cleared so that a later call can try again.
     */
    public synchronized void startScan(final Context context, final ManualUser manualUser)
    {
        // The context is stored before the guard, so even a rejected repeat call replaces the
        // context later used for dialog strings.
        this.context = context;
        if (isStartScan)
            return;
        isStartScan = true;

        // From API 23 a scan needs the location permission first; when requestLocationPerms
        // returns false, no search starts from this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Marshmallow+
            if (MarshmallowHelper.getInstance().requestLocationPerms(context))
                validateDevices(context, manualUser);
            else
                isStartScan = false;
        }
        else
        {
            validateDevices(context, manualUser);
        }
    }

    /**
     * Routes on the cached selected device. A scale is searched with the manual user's account ID,
     * or with null when no manual user is given, and any other selection is read as a tracker.
     */
    private void validateDevices(final Context context, final ManualUser manualUser)
    {
        if (IxsanexCache.getInstance().getIxsanexUser().getSelectedDevice() == Config.SELECTED_DEVICE_TYPE.SCALE.ordinal())
        {
            if (manualUser == null)
            {
                validateSense(null);
            }else
            {
                validateSense(manualUser.getAccountID());
            }
        }
        else
        {
            validateDeviceID(context);
        }
    }

    /**
     * Writes the manual user to the detected scale on a worker thread. It then creates the user on
     * the server only if the write reported no error and the phone is online, and every failure
     * ends in showScaleDisconnected. The server reply arrives in doCreateSenseUserSuccess.
     */
    public void pairScaleManualUser(final Context context, final ManualUser user)
    {
        // Zero is the only value treated as ready; any other value skips the worker thread.
        if (manager.isBluetoothSupported() == 0)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The reply comes back directly on this worker thread. The cast needs the
                    // scale manager that is picked for a scale selection.
                    BluetoothData response = ((SenseScaleBluetoothManager) manager).setManualUsertoScale(user, scale);
                    if (response!= null && response.getErrorInfo() == null)
                    {
                        if (GeneralUtil.getInstance().isOnline(context))
                        {
                            authenticationManager.doCreateSenseUser(IxsanexCache.getInstance().getSessionToken(), user);
                        }
                        else
                        {
                            showScaleDisconnected();
                        }
                    }
                    else
                    {
                        showScaleDisconnected();
                    }
                }
            }).start();
        }
        else
        {
            showScaleDisconnected();
        }
    }

    /**
     * getTrackerDeviceID returns its reply directly, so it runs on a new thread. processDeviceID,
     * and the hooks it calls, also run on that thread rather than on the caller's.
     */
    private void validateDeviceID(final Context context)
    {
        this.context = context;
        // A null manager skips the search and no callback is made.
        if (manager != null)
        {
            if (manager.isBluetoothSupported() == 0)
            {
                // The firmware update status is reset to Idle before each tracker read.
                IxsanexPreferenceManager.getInstance().setFirmwareUpdateStatus(FirmwareUpdateStatus.Idle);
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        BluetoothData response = ((BaseTrackerBluetoothManager) manager).getTrackerDeviceID();
                        processDeviceID(response);
                    }
                }).start();
            }
            else
            {
                isStartScan = false;
                showBluetoothOff();
            }
        }
    }

    /**
     * Maps the user's stored device number to an enum by ordinal, so that number must be a valid
     * index into SELECTED_DEVICE_TYPE. Four types use serial-number validation and every other
     * type uses device-ID tokens.
     */
    private Boolean isNewValidation()
    {
        int selectedDevice = ixsanexUser.getSelectedDevice();
        Config.SELECTED_DEVICE_TYPE deviceTypeName = Config.SELECTED_DEVICE_TYPE.values()[selectedDevice];
        switch (deviceTypeName)
        {
            case SPARK_PLUS:
            case SPUR_PLUS:
            case SPARK:
            case GLO:
                return true;
            default:
                return false;
        }
    }

    /**
     * Turns the Bluetooth reply into a Tracker and picks the server check: serial for the newer
     * types, device-ID token for the rest. A null or empty serial or ID, a null formatted model,
     * or being offline shows the search-failed dialog without disconnecting; only a null or
     * errored reply disconnects.
     */
    private void processDeviceID(BluetoothData response)
    {
        if (response != null && response.getErrorInfo() == null)
        {
            if (isNewValidation())
            {
                String serial = response.getSerialNumber();
                if (serial == null || serial.equalsIgnoreCase(""))
                {
                    showSearchFailedDialog(new ErrorInfo(context.getString(R.string.dialog_search_device_failed_title), context.getString(R.string.dialog_search_device_failed_content)), context.getString(R.string.try_again));
                }
                else
                {
                    if (response.getFormattedModel() == null)
                    {
                        showSearchFailedDialog(new ErrorInfo(context.getString(R.string.dialog_search_device_failed_title), context
                                .getString(R.string.dialog_search_device_failed_content)), context
                                .getString(R.string.try_again));
                    }

                    else
                    {
                        // The tracker's id is the MAC address. The serial goes both into the
                        // tracker and to doVerifySerial.
                        tracker = (Tracker) new IxsanexDeviceBuilder().serialNumber(serial).id(response.getMacAddress())
                                .name(response.getDeviceName())
                                .productCode(response.getFormattedModel())
                                .firmwareVersion(response.getFormattedVer())
                                .createDevice();
                        if (GeneralUtil.getInstance().isOnline(context))
                            authenticationManager.doVerifySerial(tracker, IxsanexCache.getInstance().getSessionToken(), serial);
                        else
                            showSearchFailedDialog(new ErrorInfo(context.getString(R.string.dialog_search_device_failed_title), context.getString(R.string.dialog_search_device_failed_content)), context.getString(R.string.try_again));
                    }
                }
            }
            else
            {
                String deviceID = response.getDeviceID();
                if (deviceID == null || deviceID.equals(""))
                {
                    showSearchFailedDialog(new ErrorInfo(context.getString(R.string.dialog_search_device_failed_title), context.getString(R.string.dialog_search_device_failed_content)), context.getString(R.string.try_again));
                }
                else
                {
                    if (response.getFormattedModel() == null)
                    {
                        showSearchFailedDialog(new ErrorInfo(context.getString(R.string.dialog_search_device_failed_title), context
                                .getString(R.string.dialog_search_device_failed_content)), context
                                .getString(R.string.try_again));
                    }

                    else
                    {
                        // These trackers keep the device ID as their tracker token instead of a
                        // serial number.
                        tracker = (Tracker) new IxsanexDeviceBuilder().trackerToken(deviceID).id(response.getMacAddress())
                                .name(response.getDeviceName())
                                .productCode(response.getFormattedModel())
                                .firmwareVersion(response.getFormattedVer())
                                .createDevice();
                        // These three fixed device IDs skip the server token check and go straight
                        // to pairing code setup, even when offline.
                        if (deviceID.equals("00FFFFFFFFFF") || deviceID.equals("FFFFFFFFFFFF") || deviceID.equals("383838383838"))
                        {
                            setPairingCodeToTracker(context);
                        }
                        else if (GeneralUtil.getInstance().isOnline(context))
                            authenticationManager.doVerifyToken(IxsanexCache.getInstance().getIxsanexUser().getUserID(), IxsanexCache.getInstance().getSessionToken(), deviceID);
                        else
                            showSearchFailedDialog(new ErrorInfo(context.getString(R.string.dialog_search_device_failed_title), context.getString(R.string.dialog_search_device_failed_content)), context.getString(R.string.try_again));
                    }
                }
            }
        }
        else
        {
            manager.disconnect();
            showSearchFailedDialog(new ErrorInfo(context.getString(R.string.dialog_search_device_failed_title), context.getString(R.string.dialog_search_device_failed_content)), context.getString(R.string.try_again));
        }

        // Runs on every path, including right after a server request is sent, so a new scan can
        // start before that reply arrives.
        isStartScan = false;
    }

    /**
     * Scans for a scale on a worker thread. accountID is null when startScan got no manual user.
     */
    private void validateSense(final String accountID)
    {
        if (manager.isBluetoothSupported() == 0)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    BluetoothData scale = ((SenseScaleBluetoothManager) manager).scanScaleForPairing();
                    processScaleDetected(scale, accountID);
                }
            }).start();
        }
        else
        {
            isStartScan = false;
            showBluetoothOff();
        }
    }

    /**
     * With an account ID, the found scale must match the cached current scale. Without one, it is
     * treated as a new scale to verify with the server by MAC.
     */
    private void processScaleDetected(BluetoothData response, String accountID)
    {
        if (response != null && response.getErrorInfo() == null)
        {
            // The MAC without colons is used for matching and for the server, so AA:BB:CC:DD:EE:FF
            // becomes AABBCCDDEEFF; the colon form is kept as the scale id.
            String mac = response.getMacAddress().replace(":", "");
            // Stays -1 when the device name is null or empty or its first character is not a
            // digit, since any exception is swallowed.
            int firstDeviceNameChar = -1;
                try {
                    firstDeviceNameChar = Integer.parseInt(response.getDeviceName().substring(0, 1));
                } catch (Exception e) {
                }
            if (accountID != null){
                // Accepted only when the name starts with 1 and the colon-free MAC equals the
                // cached scale's MAC, ignoring case. The cached scale object itself is reused and
                // only its id is updated.
                if ((firstDeviceNameChar == 1) && mac.equalsIgnoreCase(IxsanexCache.getInstance().getCurrentScale().getMacAddress())){
                    this.scale = (SenseScale) IxsanexCache.getInstance().getCurrentScale();
                    scale.setId(response.getMacAddress());
                    validateScaleSuccess();
                }else{
                    manager.disconnect();
                    showSearchFailedDialog(new ErrorInfo(context.getString(R.string.dialog_search_device_failed_title), context.getString(R.string.dialog_search_device_scale_failed_content)), context.getString(R.string.try_again));
                }
            }else
            {
                this.scale = new SenseScale();
                scale.setMacAddress(mac);
                scale.setId(response.getMacAddress());

                // The server reply arrives in onVerifyScaleSuccess, which fills this new scale's
                // users and details.
                if (GeneralUtil.getInstance().isOnline(context))
                {
                    deviceManager.doVerifyScale(IxsanexCache.getInstance().getSessionToken(), mac);
                }else
                {
                    manager.disconnect();
                    showSearchFailedDialog(new ErrorInfo(context.getString(R.string.dialog_search_device_failed_title), context.getString(R.string.dialog_search_device_scale_failed_content)), context.getString(R.string.try_again));
                }
            }

        }
        else
        {
            manager.disconnect();
            showSearchFailedDialog(new ErrorInfo(context.getString(R.string.dialog_search_device_failed_title), context.getString(R.string.dialog_search_device_scale_failed_content)), context.getString(R.string.try_again));
        }

        isStartScan = false;
    }

    /**
     * Writes a fresh code to the tracker built in processDeviceID, so tracker must be set first. A
     * null reply, or one without ErrorInfo, counts as success and passes the plain code to
     * validateSuccess.
     */
    private void setPairingCodeToTracker(final Context context)
    {
        final String pairingCode = generatePairingCode();

        if(pairingCode.equals(""))
        {
            showUnsupportedDeviceDialog(new ErrorInfo(context.getString(R.string.dialog_pair_unsupported_device_title), context.getString(R.string.dialog_pair_unsupported_device_content)), context.getString(R.string.ok));
        }else
        {
            // The code's ASCII bytes are hex-encoded before sending: "0472" becomes the bytes
            // 0x30, 0x34, 0x37 and 0x32.
            final String hexCode = StringUtils.byteArrayToHexString(pairingCode.getBytes(StandardCharsets.US_ASCII));
            BluetoothData response = ((BaseTrackerBluetoothManager) manager).setTrackerPairingCode(hexCode, tracker);
            if (response != null && response.getErrorInfo() != null)
            {
                // Error status 101 goes to the Bluetooth-off hook; every other error shows the
                // search-failed dialog.
                if(response.getErrorInfo().getStatus().equalsIgnoreCase(String.valueOf(101)))
                {
                    showBluetoothOff();
                }else
                {
                    showSearchFailedDialog(new ErrorInfo(context.getString(R.string.dialog_search_device_failed_title), context.getString(R.string.dialog_search_device_failed_content)), context.getString(R.string.try_again));
                }
            }
            else
            {
                validateSuccess(pairingCode, tracker);
            }
        }

        isStartScan = false;
    }

    /**
     * Returns an empty string to mark an unsupported TiTracker firmware; otherwise it returns four
     * random digits joined as text.
     */
    private String generatePairingCode()
    {
        // This compares version strings part by part as numbers. For example, "1.10.0" sorts
        // after "1.2.1" and is accepted. A null firmware version counts as older and is rejected.
        if(tracker instanceof TiTracker && GeneralUtil.compareVersion(tracker.getFirmwareVersion(), "1.2.1") < 0)
        {
            return "";
        }

        int n1 = GeneralUtil.randInt(0, 9);
        int n2 = GeneralUtil.randInt(0, 9);
        int n3 = GeneralUtil.randInt(0, 9);
        int n4 = GeneralUtil.randInt(0, 9);

        // String concatenation keeps leading zeros, so the digits 0, 4, 7 and 2 give "0472".
        return Integer.toString(n1) + n2 + n3 + n4;
    }

    //region UI callbacks
    public void requestPermission(){}
    /**
     * These bodies are empty, so results reach the screen only if a subclass overrides them.
     * validateSuccess, switchScreen and the dialog hooks may be called from a worker thread or a
     * server callback.
     */
    public void validateSuccess(String pairingCode, Tracker tracker){}
    public void validateScaleSuccess(){}
    public void showBluetoothOff(){}
    public void showErrorDialog(ErrorInfo error, String message){}
    public void showNoNetwork(){}
    public void onCreateSenseUserFailed(ErrorInfo error, String message){}
    public void showScaleDisconnected(){}
    public void showUnsupportedDeviceDialog(ErrorInfo error, String message){}
    public void showSearchFailedDialog(ErrorInfo error, String message){}

    public void switchScreen(Scale scale){}
    public void showAuthenFailed(){}

    public void showSupportDialog(ErrorInfo errorInfo){};
    //endregion

    public void disconnectDevice()
    {
        // The null check lets this be called even when no manager was obtained from the cache.
        if (manager != null)
            manager.disconnect();
    }
}
