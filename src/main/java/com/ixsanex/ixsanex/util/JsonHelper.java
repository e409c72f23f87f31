/*
 * Builds device and user model objects from server JSON that GsonHelper has parsed into untyped
 * maps, and derives a user's past pairing flags. Device responses go through extractDeviceList
 * into processIxsanexDevice, which turns each device map into a scale or a tracker and passes a
 * scale's user entries to processSenseUsers. processSenseUsers picks a user class for each entry
 * and lets processUser copy fields whose values may be numbers or strings. setPairingHistory works
 * on its own, updating the given IxsanexUser from a pairing history list. Values are read in the
 * shapes Gson gives untyped JSON: numbers as Double, objects as maps and arrays as lists.
 */
package com.ixsanex.ixsanex.util;

import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.IxsanexDeviceBuilder;
import ixsanex.app.base.model.User;
import ixsanex.app.base.model.tracker.GloTracker;
import ixsanex.app.base.model.tracker.SparkPlusTracker;
import ixsanex.app.base.model.tracker.SparkTracker;
import ixsanex.app.base.model.tracker.SpurPlusTracker;
import ixsanex.app.base.model.tracker.SpurTracker;
import ixsanex.app.base.model.tracker.SwiftPlusTracker;
import ixsanex.app.base.model.tracker.SwiftTracker;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;
import ixsanex.app.base.server.ServerManager;

import com.ixsanex.ixsanex.config.Config;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonHelper {

    /**
     * Returns an empty list, never null, on failure or when neither "ixsanexDevices" nor "scale" is
     * present. A failure partway through discards devices already built.
     */
    public static List<IxsanexDevice> extractDeviceList(final Reader reader) {
        List<IxsanexDevice> deviceList = new ArrayList<>();
        try {
            // to map ixsanexDevice within response into map specific of ixsanex device to map to ixsanex device list
            Map<String, Object> devicesMap = GsonHelper.getInstance().parseJSONStringMap(reader);
            deviceList = processIxsanexDevice(devicesMap);

        } catch (Exception e) {
            String errorMsg = String.valueOf(e);
            Logger.info(ServerManager.class, "json exception: " + errorMsg);
        }

        return deviceList;
    }

    /**
     * Behaves like the Reader overload and also logs how many devices were built. Any exception
     * leaves the result as the empty list.
     */
    public static List<IxsanexDevice> extractDeviceList(final String responseString) {
        List<IxsanexDevice> deviceList = new ArrayList<>();
        try {
            // to map ixsanexDevice within response into map specific of ixsanex device to map to ixsanex device list
            Map<String, Object> devicesMap = GsonHelper.getInstance().parseJSONStringMap(responseString);
            Logger.info(JsonHelper.class, "Processing ixsanexDevices...");
            deviceList = processIxsanexDevice(devicesMap);
            int devicesSize = deviceList.size();
            Logger.info(JsonHelper.class, "ixsanexDevices size: " + devicesSize);
        } catch (Exception e) {
            String errorMsg = String.valueOf(e);
            Logger.info(ServerManager.class, "json exception: " + errorMsg);
        }

        return deviceList;
    }

    /**
     * process ixsanex device into ixsanex entity
     *
     * @param devicesMaps ; map of the parsed response
     * @return List<IxsanexDevice>
     **/
    private static List<IxsanexDevice> processIxsanexDevice(final Map<String, Object> devicesMaps) {
        final List<IxsanexDevice> ixsanexDeviceList = new ArrayList<>();
        // "ixsanexDevices" takes precedence over "scale": when both keys are present, only the
        // list is read. A null map, or one with neither key, gives an empty list.
        if (devicesMaps != null && devicesMaps.containsKey("ixsanexDevices")) {
            // These unchecked casts rely on Gson returning arrays as lists and objects as maps. An
            // element that is not an object throws ClassCastException when it is read, and the
            // caller's catch then returns an empty list.
            final List<Map<String, Object>> deviceList = (List) devicesMaps.get("ixsanexDevices");
            for (int i = 0; i < deviceList.size(); i++) {
                final Map<String, Object> ixsanexDeviceMap = deviceList.get(i);
                // Null entries, and entries without productCode, are skipped; the remaining
                // entries are still processed.
                if (ixsanexDeviceMap != null && ixsanexDeviceMap.containsKey("productCode")) {
                    final String productCode = (String) ixsanexDeviceMap.get("productCode");
                    Logger.info(ServerManager.class, "productCode: " + productCode);
                    // Any product code containing "AW" is built as a scale, with its users,
                    // macAddress and password. Every other code, for example "AX-H100", is built
                    // as a tracker from trackerName and stepsTrackerToken.
                    if (productCode.contains("AW")) {
                        final List<User> senseUsers = processSenseUsers(
                                (List<Map<String, Object>>) ixsanexDeviceMap.get("senseUsers"));
                        final IxsanexDevice ixsanexDevice = new IxsanexDeviceBuilder()
                                .productCode(productCode)
                                .name((String) ixsanexDeviceMap.get("deviceName"))
                                .version((String) ixsanexDeviceMap.get("version"))
                                .firmwareVersion((String) ixsanexDeviceMap.get("firmwareVersion"))
                                .macAddress((String) ixsanexDeviceMap.get("macAddress"))
                                .password((String) ixsanexDeviceMap.get("password"))
                                .usersList(senseUsers)
                                .createSenseScale();
                        // id and lastSyncDate are set after the device is built, and only when
                        // present. Both must be JSON strings, because a numeric value fails the
                        // String cast and the whole extraction returns an empty list.
                        if (ixsanexDeviceMap.containsKey("id")) {
                            ixsanexDevice.setId((String) ixsanexDeviceMap.get("id"));
                        }
                        if (ixsanexDeviceMap.containsKey("lastSyncDate")) {
                            ixsanexDevice.setLastSyncDate((String) ixsanexDeviceMap.get("lastSyncDate"));
                        }
                        ixsanexDeviceList.add(ixsanexDevice);
                    } else {
                        final IxsanexDevice ixsanexDevice = new IxsanexDeviceBuilder().productCode(productCode)
                                .name((String) ixsanexDeviceMap.get("trackerName"))
                                .version((String) ixsanexDeviceMap.get("version"))
                                .firmwareVersion((String) ixsanexDeviceMap.get("firmwareVersion"))
                                .trackerToken((String) ixsanexDeviceMap.get("stepsTrackerToken"))
                                .createDevice();
                        if (ixsanexDeviceMap.containsKey("id")) {
                            ixsanexDevice.setId((String) ixsanexDeviceMap.get("id"));
                        }
                        if (ixsanexDeviceMap.containsKey("lastSyncDate")) {
                            ixsanexDevice.setLastSyncDate((String) ixsanexDeviceMap.get("lastSyncDate"));
                        }

                        // isUpdating is applied only when the built device is one of the tracker
                        // classes tested below; for any other class the key is ignored. The value
                        // must be a JSON true or false, which Gson gives as Boolean.
                        if (ixsanexDeviceMap.containsKey("isUpdating")) {
                            if (ixsanexDevice instanceof SwiftTracker) {
                                ((SwiftTracker) ixsanexDevice).setUpdating((Boolean) ixsanexDeviceMap.get("isUpdating"));
                            } else if (ixsanexDevice instanceof SwiftPlusTracker) {
                                ((SwiftPlusTracker) ixsanexDevice).setUpdating((Boolean) ixsanexDeviceMap.get("isUpdating"));
                            } else if (ixsanexDevice instanceof SpurTracker) {
                                ((SpurTracker) ixsanexDevice).setUpdating((Boolean) ixsanexDeviceMap.get("isUpdating"));
                            } else if (ixsanexDevice instanceof SpurPlusTracker) {
                                ((SpurPlusTracker) ixsanexDevice).setUpdating((Boolean) ixsanexDeviceMap.get("isUpdating"));
                            } else if (ixsanexDevice instanceof GloTracker) {
                                ((GloTracker) ixsanexDevice).setUpdating((Boolean) ixsanexDeviceMap.get("isUpdating"));
                            } else if (ixsanexDevice instanceof SparkTracker) {
                                ((SparkTracker) ixsanexDevice).setUpdating((Boolean) ixsanexDeviceMap.get("isUpdating"));
                            } else if (ixsanexDevice instanceof SparkPlusTracker) {
                                ((SparkPlusTracker) ixsanexDevice).setUpdating((Boolean) ixsanexDeviceMap.get("isUpdating"));
                            }
                        }

                        if (ixsanexDeviceMap.containsKey("serialNumber")) {
                            ixsanexDevice.setSerialNumber((String) ixsanexDeviceMap.get("serialNumber"));
                        }
                        if (ixsanexDeviceMap.containsKey("firmwareHistories")) {
                            // The raw list from Gson is passed on as is, so its elements are
                            // untyped maps, not model objects.
                            ixsanexDevice.setFirmwareHistories((List) ixsanexDeviceMap.get("firmwareHistories"));
                        }
                        ixsanexDeviceList.add(ixsanexDevice);
                    }
                }
            }
        } else if (devicesMaps != null && devicesMaps.containsKey("scale")) {
            // The "scale" form holds a single device object rather than a list, and yields one
            // scale. Unlike the list branch, it does not read id or lastSyncDate.
            final Map<String, Object> ixsanexDeviceMap = (Map) devicesMaps.get("scale");
            final List<User> senseUsers = processSenseUsers(
                    (List<Map<String, Object>>) ixsanexDeviceMap.get("senseUsers"));
            ixsanexDeviceList.add(new IxsanexDeviceBuilder()
                    .productCode((String) ixsanexDeviceMap.get("productCode"))
                    .name((String) ixsanexDeviceMap.get("deviceName"))
                    .version((String) ixsanexDeviceMap.get("version"))
                    .firmwareVersion((String) ixsanexDeviceMap.get("firmwareVersion"))
                    .macAddress((String) ixsanexDeviceMap.get("macAddress"))
                    .password((String) ixsanexDeviceMap.get("password"))
                    .usersList(senseUsers)
                    .createSenseScale());

        }
        return ixsanexDeviceList;
    }

    /**
     * A null list gives an empty list. Each entry becomes an IxsanexUser when userID is above 0, and
     * a ManualUser otherwise, including when userID is missing.
     */
    public static List<User> processSenseUsers(final List<Map<String, Object>> devicesMaps) {
        final List<User> userList = new ArrayList<>();
        if (devicesMaps == null) {
            return userList;
        }
        for (int i = 0; i < devicesMaps.size(); i++) {
            final Map<String, Object> userMap = devicesMaps.get(i);
            // userID may arrive as a JSON number or as a numeric string: 12 and "12" both give
            // 12.0. A missing or null userID stays 0 and so selects ManualUser. A non-numeric
            // string throws NumberFormatException out of this method.
            double userId = 0;
            if (userMap.get("userID") != null) {
                if (userMap.get("userID") instanceof Double) {
                    userId = (Double) userMap.get("userID");
                } else {
                    userId = Double.parseDouble((String) userMap.get("userID"));
                }
            }

            if (userId > 0) {
                // The entry is written back to JSON and read as the target class, so Gson maps its
                // fields with the adapter registered for IxsanexUser. processUser then reapplies
                // the numeric fields that may have arrived as strings.
                User user = GsonHelper.getInstance().parseJSONString(
                        GsonHelper.getInstance().toJson(userMap), IxsanexUser.class);
                userList.add((IxsanexUser) processUser(userMap, user));
            } else {
                User user = GsonHelper.getInstance().parseJSONString(
                        GsonHelper.getInstance().toJson(userMap), ManualUser.class);
                userList.add((ManualUser) processUser(userMap, user));
            }
        }
        return userList;
    }

    /**
     * Uses the same logic as processSenseUsers, but for a list of raw maps. Each raw Map is passed
     * to processUser without a type check.
     */
    public static List<User> processSenseUsersMap(final List<Map> devicesMaps) {
        final List<User> userList = new ArrayList<>();
        if (devicesMaps == null) {
            return userList;
        }
        for (int i = 0; i < devicesMaps.size(); i++) {
            final Map userMap = devicesMaps.get(i);
            double userId = 0;
            if (userMap.get("userID") != null) {
                if (userMap.get("userID") instanceof Double) {
                    userId = (Double) userMap.get("userID");
                } else {
                    userId = Double.parseDouble((String) userMap.get("userID"));

                }
            }

            if (userId > 0) {
                User user = GsonHelper.getInstance().parseJSONString(
                        GsonHelper.getInstance().toJson(userMap), IxsanexUser.class);
                userList.add((IxsanexUser) processUser(userMap, user));
            } else {
                User user = GsonHelper.getInstance().parseJSONString(
                        GsonHelper.getInstance().toJson(userMap), ManualUser.class);
                userList.add((ManualUser) processUser(userMap, user));
            }
        }
        return userList;
    }

    public static User processUser(final Map<String, Object> userMap, User user) {
        // Each numeric field accepts a Double or a numeric string. A weight of 70.5 becomes 70.5f,
        // and a Double height of 170.9 is truncated to 170 by intValue. A string height must be a
        // whole number, because Integer.valueOf("170.9") throws NumberFormatException.
        if (userMap.get("weight") != null) {
            if (userMap.get("weight") instanceof Double) {
                user.setWeight(((Double)userMap.get("weight")).floatValue());
            } else {
                user.setWeight(Float.valueOf((String) userMap.get("weight")));
            }
        }
        if (userMap.get("height") != null) {
            if (userMap.get("height") instanceof Double) {
                user.setHeight(((Double) userMap.get("height")).intValue());
            } else {
                user.setHeight(Integer.valueOf((String)userMap.get("height")));
            }
        }
        if (userMap.get("userNo") != null) {
            if (userMap.get("userNo") instanceof Double) {
                user.setUserNo(((Double) userMap.get("userNo")).intValue());
            } else {
                user.setUserNo(Integer.valueOf((String)userMap.get("userNo")));
            }
        }
        if (userMap.get("accountID") != null) {
            // accountID and dob must already be strings, and dob is stored as the birth date. A
            // key that is absent or null leaves the value parsing already put on user.
            user.setAccountID((String) userMap.get("accountID"));
        }
        if (userMap.get("dob") != null) {
            user.setBirthDate((String) userMap.get("dob"));
        }
        return user;
    }

    // Get List of History Tracker
    public static IxsanexUser setPairingHistory(String responseString, IxsanexUser mIxsanexUser) {
        // Nothing here catches exceptions, so a malformed response or an unexpected value type
        // reaches the caller. Without pairingHistories, the user is returned untouched.
        Map<String, Object> trackerDataMap = GsonHelper.getInstance().parseJSONStringMap(responseString);
        if (trackerDataMap.containsKey("pairingHistories")) {
            // Holds the largest unpairedAt seen so far among entries whose code contains "AX".
            // Only an entry that exceeds it can change the tracker history.
            double checkLatestTracker = 0;

            if (mIxsanexUser!= null) {
                // Both flags start false so they reflect only this response; the loop below only
                // ever sets them to true.
                mIxsanexUser.setHadScale(false);
                mIxsanexUser.setHadTracker(false);
            }

            List<Map<String, Object>> pairingHistories = (List<Map<String, Object>>) trackerDataMap.get("pairingHistories");
            for (int i = 0; i < pairingHistories.size(); i++) {
                Map<String, Object> pairingDetail = pairingHistories.get(i);
                String productCode = (String) pairingDetail.get("productCode");
                // Gson gives unpairedAt as a Double. A missing key gives 0, which every check
                // below treats as setting no flag.
                double unpairedAt;
                if (pairingDetail.containsKey("unpairedAt")) {
                    unpairedAt = (double) pairingDetail.get("unpairedAt");
                } else {
                    unpairedAt = 0;
                }

                // "Swift-1" is matched exactly, ignoring case. It only sets hadTracker and never
                // changes the tracker history.
                if (productCode.equalsIgnoreCase("Swift-1")) {
                    if (unpairedAt > 0 && !mIxsanexUser.hasTrackers()) {
                        mIxsanexUser.setHadTracker(true);
                    }

                } else if (productCode.contains("AW")) {  // Sense Scale

                    // hadScale becomes true only for a device that was unpaired while the user has
                    // no current scale.
                    if (unpairedAt > 0 && !mIxsanexUser.hasScale()) {
                        mIxsanexUser.setHadScale(true);
                    }
                } else if (productCode.contains("AX")) {  // All Trackers
                    if (unpairedAt > 0 && !mIxsanexUser.hasTrackers()) {
                        mIxsanexUser.setHadTracker(true);
                    }

                    // With entries unpaired at 100 and then at 50, the marker stays at 100, so the
                    // second entry skips this block even though it still sets hadTracker above.
                    // The history can only be overwritten by an entry unpaired later than every
                    // earlier one.
                    if (unpairedAt > checkLatestTracker) {
                        checkLatestTracker = unpairedAt;
                        // This check must come before the "AX-H100" check, because contains is
                        // used and "AX-H100-02" also contains "AX-H100". In the reverse order,
                        // that code would record SPUR.
                        if (productCode.contains("AX-H100-02")) {
                            // The ordinal of the matching SELECTED_DEVICE_TYPE is stored only when
                            // the user's flag for that model is null or false.
                            if (unpairedAt > 0 && (mIxsanexUser.isHadSpurPlus() == null || !mIxsanexUser.isHadSpurPlus())) {
                                mIxsanexUser.setTrackerHistories(Config.SELECTED_DEVICE_TYPE.SPUR_PLUS.ordinal());
                            }
                        } else if (productCode.contains("AX-H100")) {
                            if (unpairedAt > 0 && (mIxsanexUser.isHadSpur() == null || !mIxsanexUser.isHadSpur())) {
                                mIxsanexUser.setTrackerHistories(Config.SELECTED_DEVICE_TYPE.SPUR.ordinal());
                            }
                        } else if (productCode.contains("AX-B100-00")) {
                            if (unpairedAt > 0 && (mIxsanexUser.isHadGlo() == null || !mIxsanexUser.isHadGlo())) {
                                mIxsanexUser.setTrackerHistories(Config.SELECTED_DEVICE_TYPE.GLO.ordinal());
                            }
                        } else if (productCode.contains("AX-H200-01")) {
                            if (unpairedAt > 0 && (mIxsanexUser.isHadSpark() == null || !mIxsanexUser.isHadSpark())) {
                                mIxsanexUser.setTrackerHistories(Config.SELECTED_DEVICE_TYPE.SPARK.ordinal());
                            }
                        } else if (productCode.contains("AX-H200-02")) {
                            if (unpairedAt > 0 && (mIxsanexUser.isHadSparkPlus() == null || !mIxsanexUser.isHadSparkPlus())) {
                                mIxsanexUser.setTrackerHistories(Config.SELECTED_DEVICE_TYPE.SPARK_PLUS.ordinal());
                            }
                        } else if (productCode.contains("AX-A101") || productCode.contains("AX-A101-1") || productCode.contains("AX-A101-2")) {
                            if (unpairedAt > 0 && (mIxsanexUser.isHadSwift() == null || !mIxsanexUser.isHadSwift())) {
                                mIxsanexUser.setTrackerHistories(Config.SELECTED_DEVICE_TYPE.SWIFT.ordinal());
                            }
                        }
                    }
                }
            }
        }
        // Returns the same instance that was passed in, now updated.
        return mIxsanexUser;
    }


}
