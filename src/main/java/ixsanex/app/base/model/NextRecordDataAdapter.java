/*
 * Converts NextRecord to and from JSON, with its RequiredDataType dataType carried as an integer
 * ordinal. Both directions let a plain Gson handle every field, then patch only "dataType".
 * Writing replaces Gson's enum form with the ordinal of one of eleven listed constants, and
 * reading compares the incoming integer with those ordinals in order and sets the first match.
 * RequiredDataAdapter applies the same mapping to RequiredData, so a constant added to
 * RequiredDataType is converted only once it is added to both chains.
 */
package ixsanex.app.base.model;

import ixsanex.app.base.model.enummodel.RequiredDataType;
import ixsanex.app.base.server.NextRecord;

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

public class NextRecordDataAdapter implements JsonSerializer<NextRecord>, JsonDeserializer<NextRecord> {

    /**
     * For example, a NextRecord whose dataType is HeartRateData gets "dataType" set to that
     * constant's ordinal as a JSON number, while every other field is copied unchanged from Gson's
     * default tree.
     */
    @Override
    public JsonElement serialize(NextRecord obj, Type type, JsonSerializationContext jsc) {
        // A new Gson with no adapters registered is used, so toJsonTree does not call back into
        // this serializer.
        Gson gson = new Gson();
        // The record becomes a JsonObject tree, which is then edited in place and returned.
        JsonObject jo = (JsonObject) gson.toJsonTree(obj);
        // Default enum output is dropped; with a null type no "dataType" key is written.
        jo.remove("dataType");
        // The ordinal is the wire value, so the enum's declaration order is part of the server
        // contract.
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

    /**
     * Reading accepts only a JSON object, since getAsJsonObject throws for arrays or primitives.
     */
    @Override
    public NextRecord deserialize(JsonElement element, Type type, JsonDeserializationContext jdc) throws JsonParseException {
        JsonObject jo = element.getAsJsonObject();
        Gson gson = new Gson();
        // fromJson fills every field first, including whatever default parsing makes of the
        // integer "dataType", and the chain below then overwrites it on a matching ordinal; e.g.
        // "dataType": 7 selects the constant whose ordinal is 7, if it is one of the eleven
        // listed.
        NextRecord obj = gson.fromJson(jo, NextRecord.class);
        // A missing "dataType" throws here. An unmatched integer leaves the value Gson's default
        // parsing produced.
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
}
