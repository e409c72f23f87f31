/*
 * Turns RequiredData into JSON and back while its RequiredDataType field travels as a plain
 * integer. Each direction hands the whole object to a plain Gson and then rewrites only the
 * "dataType" entry, testing eleven constants in a fixed if-else chain. NextRecordDataAdapter
 * repeats that chain for NextRecord, so a new RequiredDataType constant is converted only after it
 * is added to the chains in both files. Since the wire values are ordinals, the enum's declaration
 * order fixes which number means which kind.
 */
package ixsanex.app.base.model;

import ixsanex.app.base.model.enummodel.RequiredDataType;

import com.ixsanex.ixsanex.model.RequiredData;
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

/**
 * Converts RequiredData.dataType between RequiredDataType and its integer ordinal.
 */
public class RequiredDataAdapter implements JsonSerializer<RequiredData>, JsonDeserializer<RequiredData> {

    /**
     * Reading expects a JSON object; every field except dataType comes straight from Gson's
     * default mapping.
     */
    @Override
    public RequiredData deserialize(JsonElement element, Type type, JsonDeserializationContext jdc) throws JsonParseException {
        JsonObject jo = element.getAsJsonObject();
        // The fresh Gson carries no registered adapters, so parsing the full object here cannot
        // recurse into this deserializer.
        Gson gson = new Gson();
        RequiredData obj = gson.fromJson(jo, RequiredData.class);
        // get returns null when "dataType" is absent, so this line throws before any comparison; a
        // number outside the eleven ordinals leaves dataType as default parsing set it. The value
        // is read again for each branch, and the first equal ordinal wins.
        if (jo.get("dataType").getAsInt() == RequiredDataType.FitnessData.ordinal()) {
            obj.setDataType(RequiredDataType.FitnessData);
        } else if (jo.get("dataType").getAsInt() == RequiredDataType.AggHeartRateData.ordinal()) {
            obj.setDataType(RequiredDataType.AggHeartRateData);
        } else if (jo.get("dataType").getAsInt() == RequiredDataType.AggWorkoutData.ordinal()) {
            obj.setDataType(RequiredDataType.AggWorkoutData);
        } else if (jo.get("dataType").getAsInt() == RequiredDataType.AggPhysicalHistoryData.ordinal()) {
            obj.setDataType(RequiredDataType.AggPhysicalHistoryData);
        } else if (jo.get("dataType").getAsInt() == RequiredDataType.PhysicalHistoryData.ordinal()) {
            obj.setDataType(RequiredDataType.PhysicalHistoryData);
        } else if (jo.get("dataType").getAsInt() == RequiredDataType.SleepPatternData.ordinal()) {
            obj.setDataType(RequiredDataType.SleepPatternData);
        } else if (jo.get("dataType").getAsInt() == RequiredDataType.WorkoutData.ordinal()) {
            obj.setDataType(RequiredDataType.WorkoutData);
        } else if (jo.get("dataType").getAsInt() == RequiredDataType.HeartRateData.ordinal()) {
            obj.setDataType(RequiredDataType.HeartRateData);
        } else if (jo.get("dataType").getAsInt() == RequiredDataType.RestHRData.ordinal()) {
            obj.setDataType(RequiredDataType.RestHRData);
        } else if (jo.get("dataType").getAsInt() == RequiredDataType.AllDayHRData.ordinal()) {
            obj.setDataType(RequiredDataType.AllDayHRData);
        } else if (jo.get("dataType").getAsInt() == RequiredDataType.BgmData.ordinal()) {
            obj.setDataType(RequiredDataType.BgmData);
        }
        return obj;
    }

    @Override
    public JsonElement serialize(RequiredData obj, Type type, JsonSerializationContext jsc) {
        Gson gson = new Gson();
        JsonObject jo = (JsonObject) gson.toJsonTree(obj);
        // Dropping Gson's enum output before the chain means that a null dataType, or a constant
        // not listed below, produces no "dataType" key at all.
        jo.remove("dataType");

        // For example, a dataType of BgmData is written as BgmData.ordinal() in a JSON number, so
        // the receiving side must decode it with the same enum order.
        if (obj.getDataType() == RequiredDataType.FitnessData) {
            jo.add("dataType", new JsonPrimitive(RequiredDataType.FitnessData.ordinal()));
        } else if (obj.getDataType() == RequiredDataType.AggHeartRateData) {
            jo.add("dataType", new JsonPrimitive(RequiredDataType.AggHeartRateData.ordinal()));
        } else if (obj.getDataType() == RequiredDataType.AggWorkoutData) {
            jo.add("dataType", new JsonPrimitive(RequiredDataType.AggWorkoutData.ordinal()));
        } else if (obj.getDataType() == RequiredDataType.AggPhysicalHistoryData) {
            jo.add("dataType", new JsonPrimitive(RequiredDataType.AggPhysicalHistoryData.ordinal()));
        } else if (obj.getDataType() == RequiredDataType.PhysicalHistoryData) {
            jo.add("dataType", new JsonPrimitive(RequiredDataType.PhysicalHistoryData.ordinal()));
        } else if (obj.getDataType() == RequiredDataType.SleepPatternData) {
            jo.add("dataType", new JsonPrimitive(RequiredDataType.SleepPatternData.ordinal()));
        } else if (obj.getDataType() == RequiredDataType.WorkoutData) {
            jo.add("dataType", new JsonPrimitive(RequiredDataType.WorkoutData.ordinal()));
        } else if (obj.getDataType() == RequiredDataType.HeartRateData) {
            jo.add("dataType", new JsonPrimitive(RequiredDataType.HeartRateData.ordinal()));
        } else if (obj.getDataType() == RequiredDataType.RestHRData) {
            jo.add("dataType", new JsonPrimitive(RequiredDataType.RestHRData.ordinal()));
        } else if (obj.getDataType() == RequiredDataType.AllDayHRData) {
            jo.add("dataType", new JsonPrimitive(RequiredDataType.AllDayHRData.ordinal()));
        } else if (obj.getDataType() == RequiredDataType.BgmData) {
            jo.add("dataType", new JsonPrimitive(RequiredDataType.BgmData.ordinal()));
        }

        return jo;
    }
}
