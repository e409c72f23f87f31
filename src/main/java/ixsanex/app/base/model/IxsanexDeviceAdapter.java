/*
 * Converts devices to and from JSON with Gson, and picks a scale or a tracker layout by whether
 * the product code contains "AW". Deserialize feeds the object's fields into IxsanexDeviceBuilder
 * and then calls createSenseScale or createDevice. Serialize casts to SenseScale or Tracker and
 * writes the matching keys. Scales use "deviceName", "macAddress" and "senseUsers", trackers use
 * "trackerName" and "stepsTrackerToken", and both layouts share the optional version, id, sync
 * date and serial fields. The adapter holds no state between calls.
 */
package ixsanex.app.base.model;

import ixsanex.app.base.model.scale.Scale;
import ixsanex.app.base.model.scale.SenseScale;
import ixsanex.app.base.model.tracker.GloTracker;
import ixsanex.app.base.model.tracker.SparkPlusTracker;
import ixsanex.app.base.model.tracker.SparkTracker;
import ixsanex.app.base.model.tracker.SpurPlusTracker;
import ixsanex.app.base.model.tracker.SpurTracker;
import ixsanex.app.base.model.tracker.SwiftPlusTracker;
import ixsanex.app.base.model.tracker.SwiftTracker;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;

import com.ixsanex.ixsanex.util.GsonHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class IxsanexDeviceAdapter implements
        JsonSerializer<IxsanexDevice>, JsonDeserializer<IxsanexDevice> {

    @Override
    public IxsanexDevice deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        // getAsJsonObject throws IllegalStateException if the element is not a JSON object, for
        // example an array or a primitive.
        JsonObject o = json.getAsJsonObject();
        IxsanexDevice ixsanexDevice = null;

        // "productCode" is required, because get returns null for a missing key and getAsString
        // would then throw. The test matches "AW" anywhere in the code, so "AW-S100" takes the
        // scale branch and "AX-H100" takes the tracker branch.
        boolean deviceType = o.get("productCode").getAsString().contains("AW");
        if(deviceType){
            // "senseUsers" is required for scales. Entries with a "userID" become IxsanexUser, with
            // their device list cleared; the rest become ManualUser.
            JsonArray jsonArray = o.get("senseUsers").getAsJsonArray();
            List<User> userList = new ArrayList<>();
            for(int i = 0 ; i < jsonArray.size(); i++){
                JsonObject objectInArray = jsonArray.get(i).getAsJsonObject();
                if(objectInArray.get("userID") != null) {
                    // Each entry is turned back into a string and parsed again through GsonHelper
                    // as the chosen user class.
                    IxsanexUser userResponse = GsonHelper.getInstance().parseJSONString(objectInArray.toString(), IxsanexUser.class);
                    userResponse.setIxsanexDevices(null);
                    userList.add(userResponse);
                }else{
                    ManualUser userResponse = GsonHelper.getInstance().parseJSONString(objectInArray.toString(), ManualUser.class);
                    userList.add(userResponse);
                }
            }
            // Scales are built with createSenseScale directly rather than through createDevice, so
            // any code containing "AW" yields a SenseScale. "deviceName" and "macAddress" are
            // required here, while a missing version, password or id becomes null, not an empty
            // string.
            ixsanexDevice = new IxsanexDeviceBuilder()
                    .productCode(o.get("productCode").getAsString())
                    .name(o.get("deviceName").getAsString())
                    .version(o.get("version") == null ?null:o.get("version").getAsString())
                    .macAddress(o.get("macAddress").getAsString())
                    .password(o.get("password") == null ? null: o.get("password").getAsString())
                    .id(o.get("id") == null?null:o.get("id").getAsString())
                    .usersList(userList)
                    .createSenseScale();

            // The builder has no sync-date field, so the date is set after construction through
            // the logging setter.
            if(o.get("lastSyncDate") != null) {
                ixsanexDevice.setLastSyncDate(o.get("lastSyncDate").getAsString());
            }

        } else {
            // Missing "version", "firmwareVersion" or "serialNumber" become empty strings, not
            // null. "trackerName" and "stepsTrackerToken" are required. An unknown product code
            // makes createDevice return null, which is returned as is.
            ixsanexDevice = new IxsanexDeviceBuilder()
                    .productCode(o.get("productCode").getAsString())
                    .name(o.get("trackerName").getAsString())
                    .version(o.has("version") ? o.get("version").getAsString() : "")
                    .firmwareVersion(o.has("firmwareVersion") ? o.get("firmwareVersion").getAsString() : "")
                    .trackerToken(o.get("stepsTrackerToken").getAsString())
                    .id(o.get("id") == null?null:o.get("id").getAsString())
                    .isUpdating(o.get("isUpdating") != null ? o.get("isUpdating").getAsBoolean() : null)
                    .serialNumber(o.has("serialNumber") ? o.get("serialNumber").getAsString() : "")
                    .createDevice();

            // Only the tracker branch checks for null, because createDevice returns null for a
            // code it does not list, while createSenseScale always returns an object.
            if(ixsanexDevice != null && o.get("lastSyncDate") != null) {
                ixsanexDevice.setLastSyncDate(o.get("lastSyncDate").getAsString());
            }
        }

        // May be null when the tracker product code is unknown, and Gson passes that null on to
        // the caller.
        return ixsanexDevice;
    }


    @Override
    public JsonElement serialize(IxsanexDevice src, Type typeOfSrc, JsonSerializationContext context) {

        JsonObject o = new JsonObject();

        // Uses the same "AW" test as deserialize so that a device written here comes back as the
        // same kind. Both casts assume that such a device is a SenseScale, and any other class
        // throws ClassCastException.
        if(src.getProductCode().contains("AW")){
            o.add("productCode", new JsonPrimitive(src.getProductCode()));
            o.add("deviceName", new JsonPrimitive(src.getDeviceName()));
            o.add("macAddress", new JsonPrimitive(((Scale)src).getMacAddress()));
            SenseScale scale = (SenseScale) src;
            // The password and id are written only when non-null, and deserialize's null checks
            // turn a missing key back into null.
            if(scale.getPassword() != null) {
                o.add("password", new JsonPrimitive(scale.getPassword()));
            }
            // JsonObject.add replaces an existing member, so when the shared block below adds id
            // and lastSyncDate again, the key is not duplicated.
            if(src.getId() != null){
                o.add("id", new JsonPrimitive(src.getId()));
            }
            if(src.getLastSyncDate() != null){
                o.add("lastSyncDate", new JsonPrimitive(src.getLastSyncDate()));
            }
            // The users go out under "senseUsers"; on the way back in, deserialize splits them by
            // whether each entry has "userID".
            o.add("senseUsers", GsonHelper.getInstance().parseListObjectToJsonArray(((SenseScale) src).getUsers()));
        }else{
            o.add("productCode", new JsonPrimitive(src.getProductCode()));
            // The default name is written onto the source device itself, not only into the JSON,
            // so the caller's object changes too.
            if(src.getDeviceName() == null){
                src.setDeviceName("Ixsanex Swift");
            }
            o.add("trackerName", new JsonPrimitive(src.getDeviceName()));
            // The token is written unconditionally because deserialize treats "stepsTrackerToken"
            // as required.
            o.add("stepsTrackerToken", new JsonPrimitive(((Tracker)src).getStepsTrackerToken()));

            // Writes "isUpdating" for each listed tracker type whose flag is non-null. A null
            // flag, or a tracker matching none of these types, writes no key, and deserialize then
            // passes null back to the builder.
            if(src instanceof SwiftTracker) {
                SwiftTracker src2 = (SwiftTracker) src;
                if (src2.getUpdating() != null) {
                    o.add("isUpdating", new JsonPrimitive(src2.getUpdating()));
                }
            }else if(src instanceof  SwiftPlusTracker){
                SwiftPlusTracker src2 = (SwiftPlusTracker) src;
                if(src2.getUpdating() != null) {
                    o.add("isUpdating", new JsonPrimitive(src2.getUpdating()));
                }
            }else if(src instanceof SpurTracker){
                SpurTracker src2 = (SpurTracker) src;
                if(src2.getUpdating() != null) {
                    o.add("isUpdating", new JsonPrimitive(src2.getUpdating()));
                }
            }else if(src instanceof SpurPlusTracker){
                SpurPlusTracker src2 = (SpurPlusTracker) src;
                if(src2.getUpdating() != null) {
                    o.add("isUpdating", new JsonPrimitive(src2.getUpdating()));
                }
            }else if(src instanceof GloTracker){
                GloTracker src2 = (GloTracker) src;
                if(src2.getUpdating() != null) {
                    o.add("isUpdating", new JsonPrimitive(src2.getUpdating()));
                }
            }else if(src instanceof SparkTracker){
                SparkTracker src2 = (SparkTracker) src;
                if(src2.getUpdating() != null) {
                    o.add("isUpdating", new JsonPrimitive(src2.getUpdating()));
                }
            }else if(src instanceof SparkPlusTracker){
                SparkPlusTracker src2 = (SparkPlusTracker) src;
                if(src2.getUpdating() != null) {
                    o.add("isUpdating", new JsonPrimitive(src2.getUpdating()));
                }
            }

        }
        // The fields from here on are shared by both layouts. A tracker read without "version"
        // holds an empty string, so it is written back as "version": "" rather than left out.
        if (src.getVersion() != null) {
            o.add("version", new JsonPrimitive(src.getVersion()));
        }
        if (src.getFirmwareVersion() != null) {
            o.add("firmwareVersion", new JsonPrimitive(src.getFirmwareVersion()));
        }
        if (src.getModelName() != null) {
            o.add("modelName", new JsonPrimitive(src.getModelName()));
        }
        if(src.getId() != null){
            o.add("id", new JsonPrimitive(src.getId()));
        }
        if(src.getLastSyncDate() != null){
            o.add("lastSyncDate", new JsonPrimitive(src.getLastSyncDate()));
        }

        // Deserialize turns a missing "serialNumber" into an empty string, which this check then
        // writes back out as "".
        if(src.getSerialNumber() != null){
            o.add("serialNumber", new JsonPrimitive(src.getSerialNumber()));
        }
        return o;
    }
}
