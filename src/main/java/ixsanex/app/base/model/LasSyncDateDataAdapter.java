/*
 * Converts SyncDate to and from JSON, carrying its LastSyncDate type as an integer ordinal instead
 * of Gson's default enum form. Reading first lets a plain Gson fill every field, then compares the
 * "type" integer with the ordinals of eight constants and sets the first match. Writing does the
 * reverse, replacing the default "type" entry with the ordinal. The integer therefore depends on
 * the declaration order of LastSyncDate, and reordering its constants changes what is sent and how
 * received values are read.
 */
package ixsanex.app.base.model;

import ixsanex.app.base.model.enummodel.LastSyncDate;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class LasSyncDateDataAdapter implements JsonSerializer<SyncDate>, JsonDeserializer<SyncDate> {
    @Override
    public SyncDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // A plain Gson without registered adapters is used, so parsing does not re-enter this
        // deserializer.
        Gson gson = new Gson();
        SyncDate serverData = gson.fromJson(json, SyncDate.class);
        // A missing "type" key makes get return null and this call throw; an integer matching none
        // of the eight ordinals keeps whatever type Gson's default parsing set.
        if ((jsonObject.get("type").getAsInt()) == LastSyncDate.FitnessLastSync.ordinal()) {
            serverData.setType(LastSyncDate.FitnessLastSync);
        } else if ((jsonObject.get("type").getAsInt()) == LastSyncDate.SleepLastSync.ordinal()) {
            serverData.setType(LastSyncDate.SleepLastSync);
        } else if ((jsonObject.get("type").getAsInt()) == LastSyncDate.WorkoutLastSync.ordinal()) {
            serverData.setType(LastSyncDate.WorkoutLastSync);
        } else if ((jsonObject.get("type").getAsInt()) == LastSyncDate.HRLastSync.ordinal()) {
            serverData.setType(LastSyncDate.HRLastSync);
        } else if ((jsonObject.get("type").getAsInt()) == LastSyncDate.AllDayHRLastSync.ordinal()) {
            serverData.setType(LastSyncDate.AllDayHRLastSync);
        } else if ((jsonObject.get("type").getAsInt()) == LastSyncDate.ActivityLastSync.ordinal()) {
            serverData.setType(LastSyncDate.ActivityLastSync);
        } else if ((jsonObject.get("type").getAsInt()) == LastSyncDate.HRGloLastSync.ordinal()) {
            serverData.setType(LastSyncDate.HRGloLastSync);
        } else if ((jsonObject.get("type").getAsInt()) == LastSyncDate.SleepGloLastSync.ordinal()) {
            serverData.setType(LastSyncDate.SleepGloLastSync);
        }
        return serverData;
    }

    @Override
    public JsonElement serialize(SyncDate src, Type typeOfSrc, JsonSerializationContext context) {
        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(src);
        // Because the key is removed first, a null type, or a type outside the eight branches,
        // leaves no "type" key in the output; for example a SyncDate with only syncDate set
        // serializes to just its "syncDate" entry.
        jsonObject.remove("type");
        if (src.getType() == LastSyncDate.FitnessLastSync) {
            jsonObject.add("type", new JsonPrimitive(LastSyncDate.FitnessLastSync.ordinal()));
        } else if (src.getType() == LastSyncDate.SleepLastSync) {
            jsonObject.add("type", new JsonPrimitive(LastSyncDate.SleepLastSync.ordinal()));
        } else if (src.getType() == LastSyncDate.WorkoutLastSync) {
            jsonObject.add("type", new JsonPrimitive(LastSyncDate.WorkoutLastSync.ordinal()));
        } else if (src.getType() == LastSyncDate.HRLastSync) {
            jsonObject.add("type", new JsonPrimitive(LastSyncDate.HRLastSync.ordinal()));
        } else if (src.getType() == LastSyncDate.AllDayHRLastSync) {
            jsonObject.add("type", new JsonPrimitive(LastSyncDate.AllDayHRLastSync.ordinal()));
        } else if (src.getType() == LastSyncDate.ActivityLastSync) {
            jsonObject.add("type", new JsonPrimitive(LastSyncDate.ActivityLastSync.ordinal()));
        } else if (src.getType() == LastSyncDate.HRGloLastSync) {
            jsonObject.add("type", new JsonPrimitive(LastSyncDate.HRGloLastSync.ordinal()));
        } else if (src.getType() == LastSyncDate.SleepGloLastSync) {
            jsonObject.add("type", new JsonPrimitive(LastSyncDate.SleepGloLastSync.ordinal()));
        }
        return jsonObject;
    }
}
