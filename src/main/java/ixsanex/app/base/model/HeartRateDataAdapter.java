/*
 * Converts HeartRateData to and from JSON around a plain Gson pass, then adjusts three things: the
 * workout and rest identifiers on read, the activity mode written as its ordinal, and the local
 * identifier written under "heartRateID".
 */
package ixsanex.app.base.model;

import ixsanex.app.base.model.tracker.HeartRateData;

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

public class HeartRateDataAdapter implements JsonSerializer<HeartRateData>, JsonDeserializer<HeartRateData> {
    @Override
    public HeartRateData deserialize(
            JsonElement json, Type typeOfT, JsonDeserializationContext context
    ) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        Integer workoutID = jsonObject.has("workoutID") ? jsonObject.get("workoutID").getAsInt() : null;
        Integer restHRID = jsonObject.has("restHRID") ? jsonObject.get("restHRID").getAsInt() : null;

        Gson gson = new Gson();
        HeartRateData heartRateData = gson.fromJson(json, HeartRateData.class);

        // Both setters run even when the key is absent, so a missing "workoutID" or "restHRID"
        // leaves that field null.
        heartRateData.setWorkoutID(workoutID);
        heartRateData.setRestHRID(restHRID);

        return heartRateData;
    }

    @Override
    public JsonElement serialize(
            HeartRateData heartRateData, Type typeOfT, JsonSerializationContext context
    ) {
        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(heartRateData);
        // Gson's default enum form is dropped first; with a null mode no "activityMode" key
        // appears, otherwise the ordinal does, e.g. 0 for the first constant.
        jsonObject.remove("activityMode");

        if (heartRateData.getActivityMode() != null) {
            jsonObject.add("activityMode", new JsonPrimitive(heartRateData.getActivityMode().ordinal()));
        }

        if (heartRateData.getLocalID() != null) {
            jsonObject.remove("localID");
            // Sent as a JSON string; "heartRateID" is also one of the alternate names DeviceData
            // reads into localID.
            jsonObject.add("heartRateID", new JsonPrimitive(heartRateData.getLocalID()));
        }

        return jsonObject;
    }
}
