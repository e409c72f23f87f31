/*
 * Turns scale broadcasts into calls on a QNScaleDataListener for the devices it knows. Devices are
 * kept in a map keyed by mac. Every handled action reads the device address extra and looks it up
 * there, so broadcasts for unknown addresses are never passed to the listener. A device and a user
 * must be supplied, through the constructor or addDevice and setUser, before onReceive acts on
 * anything. Most results become onScaleEventChange with a numeric event code, and a few reach
 * extra methods only when the listener is a QNWspScaleDataListener or QNUserScaleDataListener.
 * User registration writes the returned index into the shared QNUser.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.wsp.model.recieve.UserDefinedDeleteResult;
import com.dravanex.scale.wsp.model.recieve.UserDeleteResult;
import com.dravanex.scale.wsp.model.recieve.UserRegisterResult;
import com.dravanex.scale.wsp.model.recieve.UserVisitResult;
import com.qn.device.listener.QNScaleDataListener;
import com.qn.device.listener.QNUserScaleDataListener;
import com.qn.device.listener.QNWspScaleDataListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 公版、WSP/Bow 及用户管理秤 事件广播接收者
 */
public class ScaleEventReceiver extends BroadcastReceiver {

    /**
     * Declared as the base QNScaleDataListener; the location, WSP SN, factory reset and
     * registration branches test it with instanceof to reach extra methods. A null listener turns
     * off every listener call, while the logging and device flag updates still run.
     */
    private QNScaleDataListener listener;
    /**
     * Keyed by QNBleDevice.getMac(); adding a device whose mac is already present replaces the
     * earlier entry, and no code here removes entries.
     */
    private Map<String, QNBleDevice> devices = new HashMap<>();
    /**
     * Checked for null before any action is handled. The registration branch overwrites its index
     * with the scale's result, so the change shows on the object the caller passed in.
     */
    private QNUser user;

    /**
     * A null device leaves the map empty, and onReceive then ignores every broadcast until
     * addDevice supplies one.
     */
    public ScaleEventReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {

        if (device != null) {
            devices.put(device.getMac(), device);
        }
        this.user = user;
        this.listener = listener;
    }

    /**
     * Affects only broadcasts received afterwards; a null device is ignored rather than stored.
     */
    public void addDevice(QNBleDevice device) {
        if (device != null) {
            devices.put(device.getMac(), device);
        }
    }

    /**
     * Passing null makes onReceive drop every broadcast until a non-null user is set again.
     */
    public void setUser(QNUser user) {
        this.user = user;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // These guards run before the action is read, so with no device or no user even a
        // broadcast for a valid address is dropped.
        if (devices.isEmpty()) {
            QNLogUtils.logAndWrite("ScaleEventReceiver", "当前绑定的设备为null");
            return;
        }
        if (user == null) {
            QNLogUtils.logAndWrite("ScaleEventReceiver", "当前绑定的用户为null");
            return;
        }
        // Actions not listed fall through the switch with no effect; a null action throws
        // NullPointerException, because a switch on a null String does.
        switch (intent.getAction()) {
            case "com.dravanex.ble.BROADCAST_CONNECTION_STATE":
                // 根据 连接状态 判断 WIFI配网状态
                int state = intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 0);
                // A null or unknown address makes devices.get return null, so the listener is
                // skipped but the log line below still runs.
                String mac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                // States map to event codes as 20 to 1, 22 to 2 and 21 to 3. The missing-extra
                // default of 0, or any other state, matches no case, and nothing is reported or
                // logged.
                switch (state) {
                    case 20:
                        if (listener != null && devices.get(mac) != null) {
                            listener.onScaleEventChange(devices.get(mac), 1);
                        }
                        // 设置WIFI中
                        QNLogUtils.logAndWrite("ScaleEventReceiver", "蓝牙秤正在设置WIFI");
                        break;
                    case 22:
                        if (listener != null && devices.get(mac) != null) {
                            listener.onScaleEventChange(devices.get(mac), 2);
                        }
                        // WIFI配网成功
                        QNLogUtils.logAndWrite("ScaleEventReceiver", "蓝牙秤设置WIFI成功");
                        break;
                    case 21:
                        if (listener != null && devices.get(mac) != null) {
                            listener.onScaleEventChange(devices.get(mac), 3);
                        }
                        // WIFI配网失败
                        QNLogUtils.logAndWrite("ScaleEventReceiver", "蓝牙秤设置WIFI失败");
                        break;
                }
                break;

            /* WSP相关广播 */
            case "com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION":
                // WSP秤 同步地理位置
                boolean isSyncLocationResult = intent.getBooleanExtra("com.dravanex.scale.constant.EXTRA_WSP_BOW_LOCATION", false);
                String wspMac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                if (listener != null && devices.get(wspMac) != null) {
                    // A plain QNScaleDataListener gets no call for the location result, but the
                    // result is still logged.
                    if (listener instanceof QNWspScaleDataListener) {
                        ((QNWspScaleDataListener) listener).wspLocationSyncStatus(devices.get(wspMac), isSyncLocationResult);
                    }
                }
                QNLogUtils.log("ScaleEventReceiver",
                        "WSP秤同步地理位置结果: " + isSyncLocationResult);
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_SN":
                // WSP/Bow秤 获取SN
                String wsp_Bow_Sn = intent.getStringExtra("com.dravanex.scale.constant.EXTRA_GET_WSP_BOW_SN");
                String wsp_Bow_Mac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                if (listener != null && devices.get(wsp_Bow_Mac) != null) {
                    if (listener instanceof QNWspScaleDataListener) {
                        ((QNWspScaleDataListener) listener).wspReadSnComplete(devices.get(wsp_Bow_Mac), wsp_Bow_Sn);
                    }
                }
                QNLogUtils.log("ScaleEventReceiver",
                        "WSP秤获取SN结果: " + wsp_Bow_Sn);
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_WSP_RESET_RESULT":
                // WSP秤 恢复出厂设置
                boolean resetResult = intent.getBooleanExtra("com.dravanex.scale.constant.EXTRA_GET_WSP_RESET_RESULT", false);
                String resetMac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                if (listener != null && devices.get(resetMac) != null) {
                    // Factory reset results go only to a QNWspScaleDataListener and, unlike the SN
                    // and location branches, are not logged.
                    if (listener instanceof QNWspScaleDataListener) {
                        ((QNWspScaleDataListener) listener).wspRestoreFactorySettings(devices.get(resetMac), resetResult);
                    }
                }
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_USER_VISIT_DATA":
            case "com.dravanex.scale.constant.BROADCAST_VA_USER_VISIT_DATA":
                // 用户管理秤 访问用户结果
                UserVisitResult userVisitResult = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_USER_VISIT_DATA");
                String visitMac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                // A missing parcelable returns from onReceive at once, so neither the listener nor
                // the result log line is reached.
                if (userVisitResult == null) {
                    QNLogUtils.logAndWrite("ScaleEventReceiver", "用户管理秤访问用户结果: userVisitResult 对象为null");
                    return;
                }
                if (listener != null && devices.get(visitMac) != null) {
                    // Only a visit result of exactly 1 gives event 6; 0, 2 or any other value
                    // gives 7.
                    if (userVisitResult.getVisitResult() == 1) {
                        listener.onScaleEventChange(devices.get(visitMac), 6);
                    } else {
                        listener.onScaleEventChange(devices.get(visitMac), 7);
                    }
                }
                QNLogUtils.logAndWrite("ScaleEventReceiver", "用户管理秤用户访问结果: " + userVisitResult.getVisitResult());
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_USER_REGISTER_DATA":
            case "com.dravanex.scale.constant.BROADCAST_VA_USER_REGISTER_DATA":
                // 用户管理秤 注册用户结果
                String registerMac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                UserRegisterResult userRegisterResult = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_USER_REGISTER_DATA");
                if (userRegisterResult == null) {
                    QNLogUtils.logAndWrite("ScaleEventReceiver", "用户管理秤注册用户结果: userRegisterResult对象为null");
                    return;
                }
                if (listener != null && devices.get(registerMac) != null) {
                    // Success and failure become events 4 and 5 for every listener type, before
                    // the type-specific callback below.
                    if (userRegisterResult.isSuccess()) {
                        listener.onScaleEventChange(devices.get(registerMac), 4);
                    } else {
                        listener.onScaleEventChange(devices.get(registerMac), 5);
                    }
                    // The WSP test comes first, so registerUserComplete runs only for a listener
                    // that is not a QNWspScaleDataListener. On failure neither extended callback
                    // runs and the user's index is left untouched.
                    if (listener instanceof QNWspScaleDataListener) {
                        if (userRegisterResult.isSuccess() && devices != null) {
                            if (user != null) {
                                // user 对象保存注册结果中的index
                                user.setIndex(userRegisterResult.getUserIndex());

                                ((QNWspScaleDataListener) listener).wspRegisterUserComplete(devices.get(registerMac), user);
                            }
                        }
                    } else if (listener instanceof QNUserScaleDataListener) {
                        if (userRegisterResult.isSuccess() && devices != null) {
                            // user 对象保存注册结果中的index
                            if (user != null) {
                                user.setIndex(userRegisterResult.getUserIndex());

                                ((QNUserScaleDataListener) listener).registerUserComplete(devices.get(registerMac), user);
                            }
                        }
                    }
                }
                QNLogUtils.log("ScaleEventReceiver", "用户管理秤注册用户结果: " + userRegisterResult.isSuccess());
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_USER_DELETE_DATA":
                // WSP秤 删除用户结果
                UserDeleteResult userDeleteResult = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_USER_DELETE_DATA");
                String deleteMac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                if (userDeleteResult == null) {
                    QNLogUtils.logAndWrite("ScaleEventReceiver", "WSP秤删除用户结果: UserDeleteResult 对象为null");
                    return;
                }
                if (listener != null && devices.get(deleteMac) != null) {
                    // A delete result of 1 gives event 8 and anything else gives 9, the same pair
                    // the user-defined delete branch uses.
                    if (userDeleteResult.getDeleteResult() == 1) {
                        listener.onScaleEventChange(devices.get(deleteMac), 8);
                    } else {
                        listener.onScaleEventChange(devices.get(deleteMac), 9);
                    }
                }
                QNLogUtils.logAndWrite("ScaleEventReceiver", "WSP秤删除用户结果: " + userDeleteResult.getDeleteResult());
                break;
            case "com.dravanex.scale.constant.BROADCAST_GET_DEVICE_SUPPORT_FUNCTION":
                String button_mac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                // Missing flag extras default to false, so a broadcast without them sets both
                // capabilities on the stored device to false.
                boolean isSupportControlFatMeasurement = intent.getBooleanExtra("extra_is_support_control_fat_measurement", false);
                boolean isSupportIdentifyWeight = intent.getBooleanExtra("extra_is_support_identify_weight", false);
                QNBleDevice qnBleDevice = devices.get(button_mac);
                // This branch never calls the listener; it only changes the stored QNBleDevice, so
                // any code holding that same device object sees the new flags.
                if (qnBleDevice != null) {
                    qnBleDevice.setSupportControlFatMeasurement(isSupportControlFatMeasurement);
                    qnBleDevice.setSupportUpdateIdentifyWeight(isSupportIdentifyWeight);

                    QNLogUtils.logAndWrite("设置 isSupportControlFatMeasurement " + isSupportControlFatMeasurement);
                    QNLogUtils.logAndWrite("设置 isSupportIdentifyWeight " + isSupportIdentifyWeight);
                }
                break;
            case "com.dravanex.scale.constant.BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT":
                // 标识用户结果响应
                boolean result = intent.getBooleanExtra("com.dravanex.scale.constant.EXTRA_UPDATE_IDENTIFY_WEIGHT", false);
                String identifyWeightMac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                if (listener != null && devices.get(identifyWeightMac) != null) {
                    // The result extra defaults to false, so a broadcast without it reports event
                    // 13 rather than 12.
                    if (result) {
                        listener.onScaleEventChange(devices.get(identifyWeightMac), 12);
                    } else {
                        listener.onScaleEventChange(devices.get(identifyWeightMac), 13);
                    }
                }
                break;
            case "com.dravanex.scale.constant.BROADCAST_SET_USER_SCALE_CONFIG_RESULT":
                // 更新用户管理秤用户状态结果
                boolean updateResult = intent.getBooleanExtra("com.dravanex.scale.constant.EXTRA_SET_USER_SCALE_CONFIG_RESULT", false);
                String updateMac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                if (listener != null && devices.get(updateMac) != null) {
                    // True gives event 14, and false, including a missing extra, gives 15.
                    if (updateResult) {
                        listener.onScaleEventChange(devices.get(updateMac), 14);
                    } else {
                        listener.onScaleEventChange(devices.get(updateMac), 15);
                    }
                }
                break;

            case "com.dravanex.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE":
                // 访问用户 及 更新用户状态完成 结果
                String syncUserMac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                boolean on_sync_user_result = intent.getBooleanExtra("com.dravanex.scale.constant.EXTRA_ON_SYNC_USER_RESULT", false);
                if (listener != null && devices.get(syncUserMac) != null) {
                    // True gives event 10, and false, including a missing extra, gives 11.
                    if (on_sync_user_result) {
                        listener.onScaleEventChange(devices.get(syncUserMac), 10);
                    } else {
                        listener.onScaleEventChange(devices.get(syncUserMac), 11);
                    }
                }
                break;
            /* 公版蓝牙秤相关广播 */
            case "com.dravanex.scale.constant.BROADCAST_GET_SN":
                String bleScaleSsn = intent.getStringExtra("com.dravanex.scale.constant.EXTRA_GET_SN");
                String scale_Mac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                if (listener != null && devices.get(scale_Mac) != null) {
                    // readSnComplete is on the base listener, so every listener type receives the
                    // SN, which is null when the extra is absent.
                    listener.readSnComplete(devices.get(scale_Mac), bleScaleSsn);
                }
                QNLogUtils.log("ScaleEventReceiver",
                        "公版蓝牙秤获取SN结果: " + bleScaleSsn);

                break;
            /* 用户管理秤相关广播 */
            case "com.dravanex.scale.constant.BROADCAST_VA_USER_DELETE_DATA":
            case "com.dravanex.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA":
                // 用户管理秤 删除用户结果
                String userDefinedDeleteMac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
                UserDefinedDeleteResult userDefinedDeleteResult = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_USER_DEFINED_DELETE_DATA");
                if (userDefinedDeleteResult == null) {
                    QNLogUtils.logAndWrite("ScaleEventReceiver", "用户管理秤自定义删除用户结果: UserDefinedDeleteResult 对象为null");
                    return;
                }
                if (listener != null && devices.get(userDefinedDeleteMac) != null) {
                    // True gives event 8 and false gives 9, matching the WSP delete branch, so
                    // listeners see one pair of delete codes for both kinds of scale.
                    if (userDefinedDeleteResult.isDeleteSuccess()) {
                        listener.onScaleEventChange(devices.get(userDefinedDeleteMac), 8);
                    } else {
                        listener.onScaleEventChange(devices.get(userDefinedDeleteMac), 9);
                    }
                }
                QNLogUtils.logAndWrite("ScaleEventReceiver", "用户管理秤自定义删除用户结果: " + userDefinedDeleteResult.isDeleteSuccess());
                break;
        }
    }
}
